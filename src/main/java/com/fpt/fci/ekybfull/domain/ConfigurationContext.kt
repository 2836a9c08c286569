/*
 * Pairs the required and optional parameters into one value-equal context.
 */
package com.fpt.fci.ekybfull.domain

data class ConfigurationContext(val requiredParam: RequiredParam,
                                val optionalParam: OptionalParam)
