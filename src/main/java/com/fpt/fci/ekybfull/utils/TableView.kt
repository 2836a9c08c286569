/*
 * Builds the whole view once, in its constructor: a bold title above a table whose rows mirror the
 * given array, and nothing rebuilds it afterwards.
 */
package com.fpt.fci.ekybfull.utils

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.fpt.fci.ekybfull.domain.FrontDTO

/**
 * A titled grid: one table row per row of cells, each cell showing its value.
 */
class TableView(context: Context, title: String?, rows: Array<Array<FrontDTO>>) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        // A null title is still added, as an empty header line.
        addView(TextView(context).apply {
            text = title
            setTypeface(typeface, Typeface.BOLD)
        })
        val table = TableLayout(context).apply { isStretchAllColumns = true }
        // Rows may differ in length; each cell becomes a plain TextView showing only its value.
        rows.forEach { cells ->
            table.addView(TableRow(context).apply {
                cells.forEach { cell -> addView(TextView(context).apply { text = cell.value }) }
            })
        }
        addView(table)
    }
}
