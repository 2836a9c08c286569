/*
 * Wraps a mutable, optional list of DisplayResult that is null by default.
 */
package com.fpt.fci.ekybfull.domain

data class TeamDTO(var data: List<DisplayResult>? = null)
