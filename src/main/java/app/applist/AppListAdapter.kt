/*
 * Shows a list of apps in a RecyclerView, narrows it by a search query and loads each row's icon
 * off the main thread. A filter pass normalizes the query and each app's label and package name on
 * an IO coroutine, then hands the result to updateApps on the main thread. updateApps swaps the
 * bound list, reports to the listener whether it has rows and then runs any query stored in the
 * query field. Binding a row cancels the icon load that row started earlier before starting a new
 * one.
 */
package app.applist

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtetix.apk.R
import app.model.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class AppListAdapter(
    private val packageManager: PackageManager,
    private val allApps: List<AppInfo>,
    private val listener: OnAppListener
) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

    /**
     * Rows are bound from this list; it starts as allApps and is replaced only in updateApps.
     */
    private var filteredApps: List<AppInfo> = allApps
    var showingAll = true

    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView
        val nameText: TextView
        val descText: TextView
        /**
         * Kept so a rebind of this holder can cancel the load for the app it showed before.
         */
        var iconJob: Job? = null

        init {
            icon = itemView.findViewById(R.id.app_icon)
            nameText = itemView.findViewById(R.id.app_name)
            descText = itemView.findViewById(R.id.app_desc1)
        }
    }

    interface OnAppListener {
        fun onAppClick(app: AppInfo)
        fun onAppLongClick(position: Int)
        fun onEmptyChanged(hasItems: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_applist, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = filteredApps[position]
        holder.nameText.text = app.label
        holder.descText.text = app.packageName

        // A recycled row drops the load it started for its earlier app.
        holder.iconJob?.cancel()
        holder.iconJob = loadIcon(holder.icon, app)

        holder.itemView.setOnClickListener { listener.onAppClick(app) }
        holder.itemView.setOnLongClickListener {
            listener.onAppLongClick(position)
            true
        }
    }

    override fun getItemCount(): Int = filteredApps.size

    /**
     * Both sides are normalized first, so the query "my app" matches the label "My-App". A query
     * that normalizes to empty, such as "--", gives back allApps unfiltered. The returned job lets
     * the caller cancel the pass.
     */
    fun filterApps(query: CharSequence): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val normalizedQuery = normalize(query.toString())

            val result = if (normalizedQuery.isEmpty()) {
                showingAll = true
                allApps
            } else {
                showingAll = false
                allApps.filter { app ->
                    normalize(app.label).contains(normalizedQuery) ||
                            normalize(app.packageName).contains(normalizedQuery)
                }
            }

            withContext(Dispatchers.Main) {
                updateApps(result)
            }
        }
    }
    /**
     * Created on the first call and reused afterwards; only normalize touches them.
     */
    private var nonAlnumMatcher: Matcher? = null
    private var replacementBuffer: StringBuffer? = null

    // Lowercases the text and collapses every run of non-letter, non-digit characters into one space.
    // Synchronized: filter coroutines can overlap, and they share the matcher and the buffer.
    @Synchronized
    private fun normalize(text: String): String {
        val lowerText = text.lowercase(Locale.ROOT)
        val matcher = nonAlnumMatcher?.reset(lowerText) ?: Pattern
            .compile("([^\\p{L}\\d]+)")
            .matcher(lowerText)
            .also { nonAlnumMatcher = it }

        val sb = replacementBuffer?.apply { setLength(0) } ?: StringBuffer().also {
            replacementBuffer = it
        }

        while (matcher.find()) {
            matcher.appendReplacement(sb, " ")
        }
        matcher.appendTail(sb)

        // A leading or trailing run leaves an edge space, so "(Beta)!" becomes " beta " and then
        // "beta".
        return sb.toString().trim()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateApps(newApps: List<AppInfo>?) {
        newApps?.run {
            listener.onEmptyChanged(size > 0)
            if (size >= 0) {
                filteredApps = this
                notifyDataSetChanged()
            }
        }
        // A query set while the list was being replaced is applied now.
        val query = query
        if (query.isNullOrEmpty()) showingAll = true else {
            this.query = null; filterApps(query)
        }
    }

    /**
     * A query stored here is run by the next updateApps call and cleared there first, so it runs
     * once.
     */
    var query: String? = null

    /**
     * If the package's icon cannot be loaded, the error is swallowed and the view gets a null
     * drawable, which clears it.
     */
    fun loadIcon(view: ImageView, app: AppInfo): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val icon = runCatching { packageManager.getApplicationIcon(app.packageName) }.getOrNull()
            withContext(Dispatchers.Main) {
                view.setImageDrawable(icon)
            }
        }
    }
}
