/*
 * Bundles one RequiredParam and one OptionalParam into a single immutable value.
 */
package com.fpt.fci.ekycfull.domain

data class ConfigurationContext(val requiredParam : RequiredParam, val optionalParam : OptionalParam)
