/*
 * Shows the plan, the node count and the node list. The view binding is built by hand in
 * onCreateView and dropped in onDestroyView. Loading runs in the view lifecycle scope when the
 * view is created and each time the fragment is shown again. The adapter's listener saves the
 * tapped node.
 */
package app.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.elvefen.client.R
import kotlinx.coroutines.launch
import org.json.JSONObject

/** The views of fragment_nodes. */
class NodesBinding(val root: LinearLayout, val planText: TextView, val nodeCountText: TextView, val rvNodes: RecyclerView)

/**
 * 节点页 —— 套餐说明、可连节点数与节点列表；点选节点即保存为连接目标。
 */
class NodesFragment : Fragment() {

    /**
     * Made once per fragment, so it survives view recreation and is attached again in
     * onViewCreated.
     */
    val nodeAdapter = NodeListAdapter(this, NodeSelectListener(this))

    private var _binding: NodesBinding? = null
    /** Valid only between onCreateView and onDestroyView. */
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_nodes, container, false)
        // A missing view fails at once with an exception that names the resource.
        fun <T : View> required(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        val b = NodesBinding(view as LinearLayout, required(R.id.planText), required(R.id.nodeCountText), required(R.id.rvNodes))
        _binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.rvNodes.layoutManager = LinearLayoutManager(requireContext())
        binding.rvNodes.adapter = nodeAdapter
        reload()
    }

    /** Fetches the list again; the view's scope cancels it with the view. */
    fun reload() {
        // Launching in the view's lifecycle scope needs a view; calling this without one throws.
        viewLifecycleOwner.lifecycleScope.launch { fillNodeList() }
    }

    /** 面板节点列表（节点、套餐、分组在线人数）。 */
    fun loadNodes(): Result<JSONObject> = runCatching { ApiClient.LOCK.getInstance(requireContext()).loadNodes() }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Shown again: the plan, the marks and the in-use node may have changed meanwhile.
        if (!hidden && _binding != null) reload()
    }
}
