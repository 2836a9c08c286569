/*
 * Shows the end screen of the eKYC flow. It has a tabbed preview of the captured front, back,
 * liveness (image or video) and NFC chip face, and a list of result items built by the shared view
 * model. onViewCreated first registers a back handler, then configures the preview in
 * setLiveResult, then fills the RecyclerView. Back press and the adapter's submit callback both
 * end in completeFlow, which asks the host EkycActivity to return a success result. Images come
 * through Glide from the file the view model keeps for each FlowStep. If Glide fails, a rotated
 * bitmap is decoded directly instead.
 */
package com.fpt.fci.ekycfull.presentation.view

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fpt.fci.ekycfull.EkycResult
import com.fpt.fci.ekycfull.R
import com.fpt.fci.ekycfull.domain.BaseConfig
import com.fpt.fci.ekycfull.domain.FlowStep
import com.fpt.fci.ekycfull.presentation.ResultAdapter
import com.fpt.fci.ekycfull.presentation.SubmitListener
import com.fpt.fci.ekycfull.presentation.viewmodel.EkycFlowViewModel
import com.fpt.fci.ekycfull.utils.loadRotatedBitmap
import com.google.android.material.tabs.TabLayout
import java.util.Locale

class ResultFragment : BaseFragment() {

    /**
     * activityViewModels returns the instance scoped to the host activity, so step files and
     * config recorded by earlier fragments of the flow are readable here.
     */
    private val sharedViewModel: EkycFlowViewModel by activityViewModels()

    private lateinit var resultRecyclerView: RecyclerView
    private lateinit var similarityResult: TextView
    private lateinit var resultVideoView: VideoView
    private lateinit var resultImageView: ImageView
    private lateinit var imgVerifyStatus: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.result_fragment_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with this fragment as lifecycle owner and enabled from the start, so while
        // the screen is shown, back finishes the flow successfully instead of navigating back.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    completeFlow()
                }
            })

        // Must run before anything calls setImage, because it assigns the lateinit image, video
        // and status views that setImage and the tab listener use.
        setLiveResult(view)

        resultRecyclerView = view.findViewById(R.id.resultRecyclerView)
        resultRecyclerView.layoutManager = LinearLayoutManager(context)

        // Build display items via ViewModel
        val items = sharedViewModel.buildDisplayResults((activity as EkycActivity).isNFCSupported())

        // Submitting from the list and pressing back lead to the same completeFlow, so both return
        // the same success result.
        val resultAdapter = ResultAdapter(items, object : SubmitListener {
            override fun onSubmit() {
                completeFlow()
            }

        })

        resultRecyclerView.adapter = resultAdapter
    }

    private fun setLiveResult(view: View) {
        val tabLayout : TabLayout = view.findViewById(R.id.tabLayout)
        resultImageView = view.findViewById(R.id.resultImageView)
        resultVideoView = view.findViewById(R.id.videoView)
        imgVerifyStatus = view.findViewById(R.id.imgVerifyStatus)
        val title = getString(R.string.ekyc_information) + " " +
                (activity as EkycActivity).documentTitle

        view.findViewById<TextView>(R.id.resultText).text = title.uppercase(Locale.getDefault())

        // Positions map as 0 front, 1 back and 3 chip face; position 2 and any other fall to the
        // liveness branch. The listener is attached before the select() call below, so selecting
        // tab 3 there triggers this code.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Skips all work when the fragment is no longer attached, since the branches rely
                // on the activity-scoped view model and host.
                if (activity != null) {
                    when (tab.position) {
                        0 -> {
                            imgVerifyStatus.visibility = View.GONE
                            setImage(FlowStep.Front)
                        }

                        1 -> {
                            imgVerifyStatus.visibility = View.GONE
                            setImage(FlowStep.Back)
                        }

                        3 -> {
                            val nfcData = EkycResult.nfcData
                            // Without a chip face image, selecting tab 3 changes nothing and
                            // whatever was shown before stays visible.
                            if (nfcData?.faceImage != null) {
                                imgVerifyStatus.visibility = View.VISIBLE
                                imgVerifyStatus.setImageResource(if (sharedViewModel.isVerified()) R.drawable.ic_verified_ekyc else R.drawable.ic_not_verified_ekyc)
                                resultImageView.setImageBitmap(nfcData.faceImage)
                                resultVideoView.visibility = View.GONE
                                resultImageView.visibility = View.VISIBLE
                            }
                        }

                        // liveness tab
                        else -> {
                            imgVerifyStatus.visibility = View.GONE
                            // In VIDEO liveness mode the recorded check file plays in the
                            // VideoView and the image view is hidden. Any other liveness type
                            // shows the selfie image instead.
                            if (sharedViewModel.requireConfigContext().requiredParam.livenessType == BaseConfig.LivenessType.VIDEO) {
                                val fileUri = Uri.fromFile(sharedViewModel.getStepFile(FlowStep.VideoCheckLive))
                                resultVideoView.setVideoURI(fileUri)
                                resultVideoView.start()
                                resultVideoView.visibility = View.VISIBLE
                                resultImageView.visibility = View.GONE
                            } else {
                                setImage(FlowStep.Selfie)
                            }
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })

        // Tab 3 is shown only when chip data exists. For example, with nfcData present and
        // isNFCOnly true, tabs 0 and 1 and the whole tab strip are hidden, and tab 3 is selected.
        val nfcData = EkycResult.nfcData
        if (nfcData != null) {
            tabLayout.getTabAt(3)?.view?.visibility = View.VISIBLE
            // Either condition switches to chip-only display. Only isNFCOnly also hides the
            // liveLayout table and the tab strip.
            if (sharedViewModel.requireConfigContext().requiredParam.clientUUID.equals("nfc")
                || sharedViewModel.requireConfigContext().optionalParam.isNFCOnly
            ) {
                tabLayout.getTabAt(0)?.view?.visibility = View.GONE
                tabLayout.getTabAt(1)?.view?.visibility = View.GONE
                tabLayout.getTabAt(3)?.view?.visibility = View.VISIBLE
                if (sharedViewModel.requireConfigContext().optionalParam.isNFCOnly) {
                    view.findViewById<TableLayout>(R.id.liveLayout).visibility = View.GONE
                    tabLayout.visibility = View.GONE
                }
                // Selecting tab 3 runs onTabSelected, so the chip face image and verify badge are
                // drawn here.
                tabLayout.getTabAt(3)?.select()
            }
        } else {
            tabLayout.getTabAt(3)?.view?.visibility = View.GONE
        }
        // Hides the back tab for passports or any country other than "vi", even after the NFC
        // branch above. Hiding only affects the tab view, not selection.
        if (sharedViewModel.requireConfigContext().requiredParam.documentType == BaseConfig.DocumentType.PASSPORT
            || sharedViewModel.requireConfigContext().optionalParam.country != "vi") {
            tabLayout.getTabAt(1)?.view?.visibility = View.GONE
        }

        // The front image is the default view; it does not replace the chip face once tab 3 is
        // selected above.
        if (tabLayout.selectedTabPosition != 3) setImage(FlowStep.Front)
        // The similarity text comes from the companion-level getFaceSimilarity, not from the
        // shared instance.
        similarityResult = view.findViewById(R.id.similarityResult)
        similarityResult.text = EkycFlowViewModel.getFaceSimilarity()
    }

    /**
     * The cast fails if the fragment is detached or hosted by another activity type.
     */
    private fun completeFlow() {
        (activity as EkycActivity).returnSuccessResult()
    }

    /**
     * Loads the file stored for the given step into the image view and switches the preview from
     * video to image.
     */
    fun setImage(step: FlowStep) {
        // Disk and memory caching are both off, so each call reads the file as it is now. If a
        // step file is rewritten at the same path, a cache could otherwise show the old picture.
        Glide.with(this)
            .load(sharedViewModel.getStepFile(step))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .transition(DrawableTransitionOptions.withCrossFade())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure the file is decoded directly with loadRotatedBitmap and
                    // center-cropped. Returning true tells Glide the failure is handled, so it
                    // does not apply its own error handling to the target.
                    sharedViewModel.getStepFile(step)?.let {
                        resultImageView.setImageBitmap(loadRotatedBitmap(it))
                        resultImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide set the drawable itself and run the crossfade.
                    return false
                }
            })
            .into(resultImageView)
        // These run at once, before the asynchronous load finishes, so the video view is hidden
        // even while the image is still loading.
        resultVideoView.visibility = View.GONE
        resultImageView.visibility = View.VISIBLE
    }
}
