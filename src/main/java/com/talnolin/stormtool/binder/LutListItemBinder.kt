/*
 * Binds rows of a MultiType RecyclerView list of LUTs: onCreateViewHolder inflates the row layout
 * and onBindViewHolder hands each LutListItemData to ViewHolder.setData. setData shows a price tag
 * only for paid items the user has not bought, and loads the demo image and name. On tap it posts
 * a LutItemSelectEvent on the default EventBus with the mode, path, pay flag and SKU id.
 */
package com.talnolin.stormtool.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.talnolin.stormtool.Constants
import com.talnolin.stormtool.R
import com.talnolin.stormtool.binder.binderdata.LutListItemData
import com.talnolin.stormtool.event.LutItemSelectEvent
import com.talnolin.stormtool.ext.hide
import com.talnolin.stormtool.ext.show
import com.talnolin.stormtool.util.FrescoImageLoader
import kotlinx.android.synthetic.main.item_lut_item_binder.view.*
import org.greenrobot.eventbus.EventBus

class LutListItemBinder : ItemViewBinder<LutListItemData, LutListItemBinder.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, item: LutListItemData) {
        holder.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_lut_item_binder, parent, false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(data: LutListItemData) {
            // An item needs payment when its SKU type equals Constants.PAY_TYPE and isUserPaid is
            // false, so a paid LUT already bought hides the tag. Both branches set visibility
            // because holders are recycled and an earlier row's tag would otherwise linger.
            if (data.payInfo.skuPaidType == Constants.PAY_TYPE && !data.payInfo.isUserPaid) {
                itemView.rl_lut_item_pay_tag.show()
                itemView.tv_lut_item_pay_num.text = "￥${data.payInfo.skuOriginalPrice}"
            } else {
                itemView.rl_lut_item_pay_tag.hide()
            }
            FrescoImageLoader.loadImage(itemView.sdv_lut_item_demo_image, data.demoImage)
            itemView.tv_lut_item_name.text = data.lutName
            // The listener is replaced on every bind, so it captures this item rather than one the
            // holder showed before.
            itemView.setOnClickListener {
                EventBus.getDefault().post(LutItemSelectEvent().apply {
                    seteLutMode(data.lutMode)
                    seteLutPath(data.lutPath)
                    // This repeats the tag's condition, so the event's pay flag matches what the
                    // row showed.
                    isNeedPay = data.payInfo.skuPaidType == Constants.PAY_TYPE && !data.payInfo.isUserPaid
                    lutSkuId = data.payInfo.skuId
                })
            }
        }
    }
}
