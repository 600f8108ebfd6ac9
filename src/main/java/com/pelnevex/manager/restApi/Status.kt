package com.pelnevex.manager.restApi

/**
 * States for the result of API call
 */
enum class Status {
    LOADING, SUCCESS, ERROR, COMPLETED
}
