/*
 * Runs a back-camera screen that captures one or more document photos, lists them in a horizontal
 * strip, and uploads the batch for OCR. The shutter button saves each photo to a file named after
 * the current flow step, and the completion callback adds it to the shared file list and to the
 * adapter. Detection results from the shared view model drive the guide text while the user frames
 * the document. The done button passes the files through FirstPageChecker before uploading, and
 * loading and error LiveData then either navigate to the result screen or show a dialog.
 */
package com.fpt.fci.ekybfull.presentation.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fpt.fci.ekybfull.EkycResult
import com.fpt.fci.ekybfull.R
import com.fpt.fci.ekybfull.domain.FlowStep
import com.fpt.fci.ekybfull.presentation.DocumentAdapter
import com.fpt.fci.ekybfull.presentation.FileItemListener
import com.fpt.fci.ekybfull.presentation.viewmodel.OcrViewModel
import com.fpt.fci.ekybfull.tflite.FirstPageChecker
import com.fpt.fci.ekybfull.tflite.Recognition
import com.fpt.fci.ekybfull.utils.Logger
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.util.LinkedList
import kotlinx.coroutines.launch

class DocumentFragmentKYB : CameraFragment() {

    /**
     * Counts detection batches received by the observer in onPreviewFrame; it is incremented there
     * and not read anywhere else in this class.
     */
    private var timestamp: Long = 0
    private lateinit var adapter: DocumentAdapter

    private lateinit var fab: FloatingActionButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var imagePreview: ImageView
    private lateinit var imageDone: ImageView
    private lateinit var imageReCap: ImageView
    private lateinit var guideTextView: TextView
    private lateinit var guideLayout: FrameLayout

    override val viewModel: OcrViewModel by viewModels()

    private var croppedBitmap: Bitmap? = null
    private var rgbFrameBitmap: Bitmap? = null
    /**
     * Maps preview-frame coordinates into the 640x640 crop; cropToFrameTransform holds its inverse
     * so that detected boxes can be mapped back.
     */
    private var frameToCropTransform: Matrix? = null
    private var cropToFrameTransform: Matrix? = null
    private var cropCopyBitmap: Bitmap? = null

    /**
     * Suffix for capture file names, so repeated shots in one step get distinct names.
     */
    private var index = 0


    /**
     * The file is deleted from disk and dropped from the shared list, and the strip is hidden once
     * the list is empty.
     */
    private fun removeFile(file: File) {
        file.delete()
        sharedViewModel.files?.remove(file)
        showRecyclerView()
    }

    /**
     * Appends to the shared list and notifies only the new last row; after a third photo the size
     * is 3, so position 2 is inserted.
     */
    private fun addFile(file: File) {
        sharedViewModel.files?.let {
            it.add(file)
            adapter.updateResults(it)
            adapter.notifyItemInserted(it.size - 1)
        }
    }

    private fun capturePhoto() {
        // Step name plus counter, e.g. "Front0" and then "Front1" for the next shot.
        val fileName: String = sharedViewModel.currentStep.name + index
        takePicture((activity as EkycActivity).getFile(fileName))
        index++
    }

    /**
     * Runs when loading turns true: error code "0" opens the result screen, any other code shows
     * it in a dialog, and a null code does nothing.
     */
    private fun displayResult() {
        OcrViewModel.getOcrData()?.let {
            if (it.errorCode != null) {
                if (it.errorCode == "0") {
                    navController.navigate(R.id.resultFragment)
                } else {
                    stopProgressBar()
                    showDialog(it.errorCode, it.errorMessage ?: getString(R.string.kyc_error))
                }
            }
        }
    }

    private fun getFrontTitle(): String {
        return if (sharedViewModel.currentStep == FlowStep.Front)
            resources.getString(R.string.kyc_front_title)
        else
            resources.getString(R.string.kyc_back_title)
    }

    /**
     * Nothing happens if the shared list is null, and an empty list only shows the invalid-case
     * dialog.
     */
    private fun goToNextStep() {
        sharedViewModel.files?.let{ files ->
            if (files.size > 0) {
                // setLoading(false) makes the loading observer in setup show the progress bar
                // while the first page is checked.
                viewModel.setLoading(false)
                FirstPageChecker(requireContext(), files) {
                    Logger.log("result isCheck $it")
                    // The checker's boolean decides the path: true uploads every file with the
                    // shared config, and false sets loading back to true before showing the
                    // invalid-case dialog.
                    if (it) {
                        viewModel.uploadFiles(files, sharedViewModel.configContext)
                    } else {
                        viewModel.setLoading(true)
                        showDialog(
                            getString(R.string.kyc_kyb),
                            getString(R.string.invalid_case)
                        )
                    }
                }

            } else {
                showDialog(getString(R.string.kyc_kyb), getString(R.string.invalid_case))
            }
        }
    }

    /**
     * Sets the guide text and background drawable; colorID is accepted but not applied here.
     */
    private fun guideStatus(guide: Int, colorID: Int, drawableID: Int) {
        guideTextView.text = getString(guide)
        guideLayout.background = ContextCompat.getDrawable(requireContext(), drawableID)
    }

    private fun setLayoutParam(view: View) {
        // Get screen width and height
        val screenWidth = Logger.getScreenWidth(requireContext())
        val screenHeight = Logger.getScreenHeight(requireContext())
        // Calculate aspect ratio (long side over short side on a portrait screen)
        val aspectRatio = screenHeight / screenWidth
        // Screens with a height-to-width ratio below 1.9 hide the title and suggestion text.
        if (aspectRatio < 1.9) {
            view.findViewById<TextView>(R.id.titleTextView).visibility = View.GONE
            view.findViewById<TextView>(R.id.suggestionTextView).visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pauses frame analysis and frees Glide's in-memory images once the view is torn down.
        pauseAnalyzer()
        Glide.get(requireContext()).clearMemory()
    }

    override fun onPreviewFrame(previewWidth: Int, previewHeight: Int) {
        // Requires the fragment's view to exist at this point, or the non-null assertion throws.
        setLayoutParam(view!!)
        rgbFrameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888)
        // The detection crop is a fixed 640x640 square, and the transforms below are built for
        // that size.
        croppedBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888)

        frameToCropTransform = Logger.getTransform(previewWidth, previewHeight)
        cropToFrameTransform = Matrix()
        frameToCropTransform?.invert(cropToFrameTransform)
        // The observer is tied to the fragment itself, so each detection batch redraws the crop
        // and updates the guide.
        sharedViewModel.getResultsLiveData()?.observe(this) { results ->
            timestamp++
            Canvas(croppedBitmap!!).drawBitmap(rgbFrameBitmap!!, frameToCropTransform!!, null)

            cropCopyBitmap = Bitmap.createBitmap(croppedBitmap!!)

            val mappedRecognitions = LinkedList<Recognition>()
            if (results != null && results.size > 0) {
                for (result in results) {
                    val location = result.getLocation()
                    // A box counts as close only when both sides are at least 500 px in crop
                    // space, which is most of the 640 px square.
                    val isClose = location.width() >= 500 && location.height() >= 500
                    with(result.category) {
                        // Only categories starting with "brc" are accepted; any other or null
                        // category shows the wrong-document guide.
                        if (this?.startsWith("brc") == true) {
                            if (isClose) {
                                // mapRect changes location in place, converting the box from crop
                                // coordinates to preview-frame coordinates.
                                cropToFrameTransform!!.mapRect(location)
                                result.setLocation(RectF(location.left, location.top, location.right, location.bottom))
                                mappedRecognitions.add(result)
                                // guideStatus runs once per result, so with several results the
                                // last one decides the text shown.
                                guideStatus(R.string.kyc_face_hold, R.color.fci_teal_200, R.drawable.bg_info_teal_ekyb)
                            } else {
                                guideStatus(R.string.kyc_face_closer, R.color.fci_main_color, R.drawable.bg_white_sdk_ekyb)
                            }
                        } else {
                            guideStatus(R.string.kyc_id_wrong, R.color.fci_main_color, R.drawable.bg_white_sdk_ekyb)

                        }
                    }
                }
            } else {
                guideStatus(R.string.kyc_id_wrong, R.color.fci_main_color, R.drawable.bg_white_sdk_ekyb)
            }
        }
    }

    override fun onStoppedRecordVideo(video: File?) {
    }

    override fun onTakePictureCompleted(photo: File?) {
        // A null photo adds nothing, but the strip visibility is still refreshed.
        photo?.let {
            addFile(it)
        }
        showRecyclerView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup must run first because the adapter and recycler view below use the views it binds.
        setup(view)
        // Starting the camera is posted to the viewfinder so it runs after the view has been
        // attached.
        viewFinder.post {
            viewLifecycleOwner.lifecycleScope.launch {
                startCamera(isBackFacing = true)
            }
        }
        // The shared file list must not be null here, and the adapter shares that same list rather
        // than a copy.
        sharedViewModel.files!!.let {
            adapter = DocumentAdapter(it, object : FileItemListener {
                override fun onItemClicked(file: File, position: Int) {
                    // Tapping a row toggles the preview: a new file loads into imagePreview, and
                    // tapping the selected file again clears the selection and hides it.
                    if (viewModel.fileLiveData.value != file) {
                        viewModel.fileLiveData.value = file
                        imagePreview.visibility = View.VISIBLE
                        Glide.with(requireActivity())
                            .load(file)
                            .placeholder(R.drawable.bg_err_pink_ekyc)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(imagePreview)
                    } else {
                        viewModel.fileLiveData.value = null
                        imagePreview.visibility = View.GONE
                        // The row is redrawn so it reflects the cleared selection in fileLiveData.
                        adapter.notifyItemChanged(position)
                    }
                }

                override fun onItemDeleted(file: File) {
                    removeFile(file)
                    imagePreview.visibility = View.GONE
                }

                fun onItemClose() {
                    imagePreview.visibility = View.GONE
                }

            }, this, viewModel.fileLiveData)
            recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }
    }

    private fun showRecyclerView() {
        // Hides the strip when no files remain and shows it otherwise.
        recyclerView.visibility = if (sharedViewModel.files!!.size==0) View.GONE else View.VISIBLE

    }

    private fun setup(view: View) {
        fab = view.findViewById(R.id.fab)
        fab.setOnClickListener {
            capturePhoto()
        }
        viewFinder = view.findViewById(R.id.viewFinder)
        guideTextView = view.findViewById(R.id.tvTitleGuide)
        guideLayout = view.findViewById(R.id.guideLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        imagePreview = view.findViewById(R.id.imagePreview)
        imageDone = view.findViewById(R.id.imgDone)
        imageDone.setOnClickListener {
            goToNextStep()
        }
        imageReCap = view.findViewById(R.id.imgReCapture)
        imageReCap.setOnClickListener {
            sharedViewModel.files?.let {
                // Deletes the files on disk first, then notifies removal using the size before
                // clearing, because clearing first would report zero rows removed.
                it.forEach { file -> file.delete() }
                adapter.notifyItemRangeRemoved(0, it.size)
                it.clear()
                imagePreview.visibility = View.GONE
                showRecyclerView()
            }
        }

        setLayoutParam(view)
        // False means work is in progress and shows the progress bar, while true means finished
        // and checks the OCR result.
        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            if (!it) {
                showProgressBar()
            } else {
                displayResult()
            }
        }
        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            if (it) {
                stopProgressBar()
                showDialog(EkycResult.ocrData?.code, EkycResult.ocrData?.message)
                // The flag is reset after the dialog so the same error is not shown again when the
                // observer fires later.
                viewModel.setError(false)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        println("DocumentFragmentKYB onCreateView")
        return inflater.inflate(R.layout.document_fragment_kyb_new, container, false)
    }

}
