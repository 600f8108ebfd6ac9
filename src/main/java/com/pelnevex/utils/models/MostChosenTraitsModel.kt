/*
 * Immutable holder of a single trait name, compared by value.
 */
package com.pelnevex.utils.models

data class MostChosenTraitsModel(val traitName:String)
