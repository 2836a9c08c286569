/*
 * Bundles five non-null values with no defaults, using data-class equality and copy.
 */
package com.fpt.fci.ekybfull.domain

data class RequiredParam(val clientUUID: String, val apiKey: String,val livenessType:BaseConfig.LivenessType  ,val documentType: BaseConfig.DocumentType,val case:Int )
