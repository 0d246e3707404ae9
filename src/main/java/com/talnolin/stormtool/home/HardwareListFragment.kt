/*
 * Shows the hardware tool list and sends each tap to the matching tool screen. onViewCreated calls
 * initView, which makes the fragment itself the click listener for five rows. onClick then maps
 * each row id to the launch of one activity. Each launch casts the fragment's context to
 * AppCompatActivity, so the host is expected to be one.
 */
package com.talnolin.stormtool.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.talnolin.stormtool.R
import com.talnolin.stormtool.anamorphic.AnamorphicActivity
import com.talnolin.stormtool.equipment.EquipmentListActivity
import com.talnolin.stormtool.evf.EVFActivity
import com.talnolin.stormtool.luts.LutViewerActivity
import com.talnolin.stormtool.pudding.PuddingControlActivity

class HardwareListFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_hardware_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Only calls through to the base class and adds no behaviour on resume.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * requireView works here because initView runs from onViewCreated, once the view exists.
     * Called any earlier, it would throw IllegalStateException.
     */
    private fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.rl_tool_anamorphic).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_tool_pudding_light).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_tool_evf).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_tool_lut).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_tool_equipment).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Only the rows wired up in initView are handled; clicks with any other id, or a null view,
        // do nothing.
        when (v?.id) {
            R.id.rl_tool_anamorphic -> {
                // If the host is not an AppCompatActivity, or the fragment is detached and its
                // context is null, this cast throws.
                AnamorphicActivity.launch(context as AppCompatActivity)
            }
            R.id.rl_tool_pudding_light -> {
                PuddingControlActivity.launch(context as AppCompatActivity)
            }
            R.id.rl_tool_evf -> {
                EVFActivity.launch(context as AppCompatActivity)
            }
            R.id.rl_tool_lut -> {
                LutViewerActivity.launch(context as AppCompatActivity)
            }
            R.id.rl_tool_equipment -> {
                EquipmentListActivity.launch(context as AppCompatActivity)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
