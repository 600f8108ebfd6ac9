/*
 * One card rule: a regex for the number's first digits, a type code and a brand name, such as
 * "4[0-9]", "0", "Visa".
 */
package com.pelnevex.utils.models

data class CardTypeModel(val regx: String, val type: String, val name: String)
