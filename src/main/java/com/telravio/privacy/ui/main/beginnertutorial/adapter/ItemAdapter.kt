/*
 * Shows one row per map in itemList, reading the "title" and "subTitle" entries as text and the
 * "isShow" entry as the expanded flag. A tap on a row's title area flips "isShow" inside that same
 * map and updates the subtitle and arrow right away. Since the flag lives in the list the caller
 * passed in, a row that is recycled and rebound comes back in the state the user left it.
 */
package com.telravio.privacy.ui.main.beginnertutorial.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cszshide.great.R
import unnamed.hide
import unnamed.show

class ItemAdapter(private val context: Context, private val itemList: ArrayList<HashMap<String, Any?>>):
    RecyclerView.Adapter<ItemAdapter.ItemHolder>() {
    class ItemHolder(val rootView: View):RecyclerView.ViewHolder(rootView){
        val arrowIcon: ImageView = rootView.findViewById(R.id.iv_arrow)
        /**
         * Unlike the other views, the title id comes from the com.cssq.ad R class, so the inflated
         * layout must contain a view with that id.
         */
        val titleView: TextView = rootView.findViewById(com.cssq.ad.R.id.tv_title)
        val subTitleView: TextView = rootView.findViewById(R.id.tv_sub_title)
        val titleLayout: LinearLayout = rootView.findViewById(R.id.ll_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val rootView= LayoutInflater.from(context).inflate(R.layout.layout_tutorial_item, parent, false)
        return ItemHolder(rootView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item=itemList[position]
        // Any?.toString() turns a missing or null entry into the text "null".
        holder.titleView.text=item["title"].toString()
        holder.subTitleView.text=item["subTitle"].toString()

        // Only a stored Boolean true counts as expanded, so a missing or non-Boolean "isShow"
        // shows the collapsed form.
        if(item["isShow"] ==true){
            holder.subTitleView.show()
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_down_green)
        }else{
            holder.subTitleView.hide()
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right_green)
        }

        //标题点击事件
         holder.titleLayout.setOnClickListener {
             toggleExpanded(item,holder,it)
        }
    }

    //隐藏/显示副标题
    private fun  toggleExpanded(item: HashMap<String, Any?>,holder: ItemHolder,view: View){
        // Needs "isShow" to already hold a Boolean, because the cast throws on null; for example,
        // true becomes false.
        val newState=!(item["isShow"]as Boolean)
        item["isShow"]=newState
        if(item["isShow"]==true){
            holder.subTitleView.show()
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_down_green)
        }else{
            holder.subTitleView.hide()
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_right_green)
        }
    }
}
