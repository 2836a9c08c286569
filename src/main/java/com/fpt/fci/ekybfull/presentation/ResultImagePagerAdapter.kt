/*
 * Pages through image files in a ViewPager, one page per file. instantiateItem inflates the page
 * layout, loads the file into its ImageView through Glide with a cross-fade and an
 * ImageLoadListener, and adds the page to the container. The returned page view is the key that
 * the pager later hands to isViewFromObject and destroyItem.
 */
package com.fpt.fci.ekybfull.presentation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.fpt.fci.ekybfull.R
import com.fpt.fci.ekybfull.utils.Logger
import java.io.File

class ResultImagePagerAdapter(private val context: Context, private val imageList: ArrayList<File>) :
    PagerAdapter() {

    override fun getCount(): Int {
        // Read live from the list, so the page count follows any change made to imageList.
        return imageList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object` as ImageView
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.result_viewpager, container, false)
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val file = imageList[position]
        // Both disk and memory caches are skipped, so each page creation decodes the file again
        // and shows its current contents.
        Glide.with(context).load(file)
            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
            .transition(DrawableTransitionOptions.withCrossFade()).listener(ImageLoadListener())
            .into(imageView)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        Logger.log("result destroyItem")
        container.removeView(`object` as ImageView)
    }
}
