/*
 * Provides a fixed three-page adapter in which each position is also its view type, so
 * onCreateViewHolder inflates the matching page binding, stores it in a read-only public field
 * and, for the Config and Log pages, passes it straight to the constructor callback. All page
 * setup happens at creation, which is why onBindViewHolder is empty. Callers reach page views
 * through the stored bindings, which stay null until that page is first created.
 */
package com.daltador.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daltador.databinding.PageConfigBinding
import com.daltador.databinding.PageHomeBinding
import com.daltador.databinding.PageLogBinding

/**
 * ViewPager2 适配器：Home / Config / Log 三页。
 * 每次 createViewHolder 创建对应页的新 ViewBinding，bindings 字段持有最新引用。
 */
class MainPagerAdapter(
    private val onConfigPageBound: (PageConfigBinding) -> Unit = {},
    private val onLogPageBound: (PageLogBinding) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // These values are both positions and view types, because getItemViewType returns the position
    // unchanged, so they must stay 0 to 2 to match getItemCount.
    companion object {
        const val pageHome = 0
        const val pageConfig = 1
        const val pageLog = 2
    }

    var homeBinding: PageHomeBinding? = null
        private set
    var configBinding: PageConfigBinding? = null
        private set
    var logBinding: PageLogBinding? = null
        private set

    override fun getItemCount(): Int = 3

    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            pageHome -> {
                val binding = PageHomeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                homeBinding = binding
                HomeHolder(binding)
            }
            pageConfig -> {
                val binding = PageConfigBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                configBinding = binding
                // The callback runs before the holder is returned, while the inflated view is not
                // yet attached to the parent.
                onConfigPageBound(binding)
                ConfigHolder(binding)
            }
            else -> {
                val binding = PageLogBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                logBinding = binding
                onLogPageBound(binding)
                LogHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 页面内容在 onCreateViewHolder 中已完成初始化，这里无需绑定
    }

    class HomeHolder(val binding: PageHomeBinding) : RecyclerView.ViewHolder(binding.root)
    class ConfigHolder(val binding: PageConfigBinding) : RecyclerView.ViewHolder(binding.root)
    class LogHolder(val binding: PageLogBinding) : RecyclerView.ViewHolder(binding.root)
}
