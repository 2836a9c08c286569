package com.fpt.fci.ekycfull.lib.platform.extension

// No-op extension on String.Companion, like HexKt
fun String.Companion.requireStringCompanion() = Unit
