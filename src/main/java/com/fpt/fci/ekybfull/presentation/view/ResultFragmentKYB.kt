/*
 * Shows the end of the KYB flow: OCR fields in a RecyclerView, captured images in a ViewPager with
 * tabs, and one TableView for each entry of EkycResult.ocrData.listTables. Tables are added to the
 * ConstraintLayout at runtime and chained top to bottom with ConstraintSet, with listId recording
 * each anchor id. The button is anchored only after all tables exist. Back press, the adapter's
 * submit and the complete button all lead to completeFlow.
 */
package com.fpt.fci.ekybfull.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.R
import com.fpt.fci.ekybfull.domain.TableDTO
import com.fpt.fci.ekybfull.presentation.ResultAdapter
import com.fpt.fci.ekybfull.presentation.ResultImagePagerAdapter
import com.fpt.fci.ekybfull.presentation.SubmitListener
import com.fpt.fci.ekybfull.utils.Logger
import com.fpt.fci.ekybfull.utils.TableView
import com.google.android.material.tabs.TabLayout
import java.util.Locale

internal class ResultFragmentKYB : BaseFragment() {

    private lateinit var viewPager: ViewPager
    private lateinit var viewPagerAdapter: ResultImagePagerAdapter
    /**
     * Ids in stacking order: the recycler view first, then each added table. Entry i anchors table
     * i, and the last entry anchors the button.
     */
    private val listId: ArrayList<Int> = ArrayList()


    /**
     * Creates a TableView for item and puts its top 8 px below the view with the given id and its
     * end on the parent end. It returns the new id, which anchors the next table.
     */
    private fun setLayoutParam(view: View, id: Int, item: TableDTO): Int {
        val layout: ConstraintLayout = view.findViewById(R.id.resultLayout)

        // item.data must be non-null, or this throws.
        val tableView = TableView(requireContext(), item.titleName, item.data!!)

        // A generated id is needed because ConstraintSet refers to views only by id.
        tableView.id = ConstraintLayout.generateViewId()
        listId.add(tableView.id)

        layout.addView(tableView)

        val cs = ConstraintSet()
        // Cloning first keeps the layout's existing constraints, so applyTo adds only the two new
        // connections.
        cs.clone(layout)
        cs.connect(tableView.id, ConstraintSet.TOP, id, ConstraintSet.BOTTOM, 8)
        cs.connect(tableView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
        cs.applyTo(layout)


        return tableView.id
    }
    private lateinit var resultRecyclerView: RecyclerView
    private fun setLayoutParamForButton(view: View) {
        val layout: ConstraintLayout = view.findViewById(R.id.resultLayout)
       val cs = ConstraintSet()
        cs.clone(layout)
        // Anchors the button under the last table, or under the recycler view when no table was
        // added.
        cs.connect(R.id.completeButton, ConstraintSet.TOP, listId[listId.size-1], ConstraintSet.BOTTOM, 8)
        cs.applyTo(layout)
        
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.result_fragment_kyb_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The callback is registered with this fragment as owner, so it goes away with it. Back
        // press finishes the flow instead of navigating back.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                completeFlow()
            }
        })

        (activity as EkycActivity).showActionBar(false)


        resultRecyclerView = view.findViewById(R.id.resultRecyclerView)

        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val results = sharedViewModel.getDisplayResults()

        resultRecyclerView.adapter =
            ResultAdapter(results,
                object :
                    SubmitListener {
                    override fun onSubmit() {
                        completeFlow()
                    }

                })
        resultRecyclerView.layoutManager = linearLayoutManager
        resultRecyclerView.addItemDecoration(DividerItemDecoration(requireContext(), LinearLayout.VERTICAL))


        viewPager = view.findViewById(R.id.viewPager)

        viewPagerAdapter = ResultImagePagerAdapter(requireContext(), sharedViewModel.files!!)
        viewPager.adapter = viewPagerAdapter

        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager, true)
        // show tab layout when size > 1
        tabLayout.visibility = if (sharedViewModel.files!!.size > 1) View.VISIBLE else View.GONE

        // update result title
        val docTitle =
            getString(R.string.kyc_information) + " " + (activity as EkycActivity).documentTitle
        view.findViewById<TextView>(R.id.resultText).text = docTitle.uppercase(Locale.getDefault())

        // This must be in place before the loop, because table i reads listId[i] as its anchor.
        listId.add(R.id.resultRecyclerView)
        Logger.log("result list_table.size ${EkycResult.ocrData?.listTables?.size}")
        // When ocrData or listTables is null, no table is added and the button anchors to the
        // recycler view. With two tables, table 0 anchors to listId[0] (the recycler view), table
        // 1 to listId[1] (table 0), and the button to listId[2] (table 1).
        EkycResult.ocrData?.listTables?.size?.let {
            for(i in 0 until  it){

                val table = EkycResult.ocrData?.listTables?.get(i)
                Logger.log("result list_table ${table?.titleName}")
                val anchorId = listId[i]

                // A null entry in listTables throws here.
                setLayoutParam(view,anchorId, table!!)

            }
        }

        val completeButton = view.findViewById<Button>(R.id.completeButton)
        setLayoutParamForButton(view)

        completeButton.setOnClickListener {
            completeFlow()
        }

    }

    private fun completeFlow() {
        (activity as EkycActivity).returnSuccessResult()
    }
}
