/*
 * Adapts a list of nodes, held as JSONObject entries, into RecyclerView rows inflated from
 * item_node. onCreateViewHolder inflates a row and binds its four child views. onBindViewHolder
 * fills one row with a name, a metadata line, a status tag and a tinted dot, then attaches a click
 * action that carries that entry. The in-use state compares each entry with the node_id saved in
 * the host fragment's preferences, so rows can only bind while the host is attached to a context.
 * getItemCount reports the size of nodes, so an empty list shows no rows.
 */
package app.core;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvefen.client.R;

import java.util.ArrayList;

import org.json.JSONObject;

public final class NodeListAdapter extends RecyclerAdapter {
   public final NodesFragment host;
   public final NodeClickHandler listener;
   public final ArrayList nodes;

   public NodeListAdapter(NodesFragment host, NodeSelectListener listener) {
      super();
      this.host = host;
      this.listener = listener;
      this.nodes = new ArrayList();
   }

   @Override
   public int getItemCount() {
      return this.nodes.size();
   }

   @Override
   public void onBindViewHolder(ItemViewHolder holder, int position) {
      NodeViewHolder h = (NodeViewHolder)holder;
      // The position indexes nodes directly, and the entry is cast to JSONObject, so an entry of
      // any other type fails at this cast.
      JSONObject node = (JSONObject)this.nodes.get(position);
      NodeItemBinding b = h.binding;
      TextView nameView = (TextView)b.tvName;
      nameView.setText(node.optString("name"));
      boolean locked = node.optBoolean("locked");
      String groupName = node.optString("group_name");
      // enabled defaults to true when the key is absent, while locked defaults to false.
      boolean enabled = node.optBoolean("enabled", true);
      StringBuilder meta = new StringBuilder();
      // The group prefix and its separator are added only for a non-empty group name. For example,
      // group "EU" with role PRIMARY, enabled and latency 42 gives "EU · " + primary label + " · "
      // + available label + " · 42ms".
      if (groupName.length() > 0) {
         meta.append(groupName).append(" · ");
      }

      String role;
      if (locked) {
         role = "付费线路（未开通）";
         meta.append(role);
      } else {
         String roleLabel = "PRIMARY".equals(node.optString("role")) ? "主节点" : "备用节点";
         meta.append(roleLabel);
         meta.append(enabled ? " · 可用" : " · 已停用");
         // A missing, zero or negative latency_ms leaves the latency out of the text.
         int latency = node.optInt("latency_ms", 0);
         if (latency > 0) {
            meta.append(" · ");
            meta.append(latency).append("ms");
         }
      }

      String metaText = meta.toString();
      TextView metaView = (TextView)b.tvMeta;
      metaView.setText(metaText);
      // requireContext throws if the host is not attached, and the stored value defaults to 0 when
      // no selection has been saved.
      long current = Prefs.Companion.get(this.host.requireContext()).prefs.getLong("node_id", 0L);
      // A node counts as in use when the server marks it active or it is the saved selection
      boolean active = false;
      if (!locked) {
         active = node.optBoolean("active");
         if (!active) {
            active = node.optLong("id") == current;
         }
      }

      String tag = "选择";
      if (locked) {
         tag = "🔒 付费";
      } else if (active) {
         tag = "使用中";
      }

      TextView flagView = (TextView)b.tvFlag;
      flagView.setText(tag);
      // Locked nodes keep this starting color. For unlocked nodes, active takes precedence over
      // disabled, and an enabled node that is not in use is colored by whether its role is
      // PRIMARY.
      int color = Color.parseColor("#5C6480");
      if (!locked) {
         String colorHex;
         if (active) {
            colorHex = "#2FBF71";
            color = Color.parseColor(colorHex);
         } else if (!enabled) {
            colorHex = "#5C6480";
            color = Color.parseColor(colorHex);
         } else {
            colorHex = "#F2B544";
            if ("PRIMARY".equals(node.optString("role"))) {
               colorHex = "#3D7EFF";
            }

            color = Color.parseColor(colorHex);
         }
      }

      View dotView = (View)b.dotNode;
      ColorStateList tint = ColorStateList.valueOf(color);
      dotView.setBackgroundTintList(tint);
      // A new click action is built on every bind, carrying this adapter, the constant 3 and this
      // row's node.
      h.itemView.setOnClickListener(new NodeClickAction(this, 3, node));
   }

   @Override
   public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_node, parent, false);
      // missingId always holds the ID about to be checked, so on failure the exception names the
      // first lookup that returned null, checked in the order dotNode, tvFlag, tvMeta, tvName.
      int missingId = R.id.dotNode;
      View dotNode = ViewFinder.findById(view, R.id.dotNode);
      if (dotNode != null) {
         missingId = R.id.tvFlag;
         TextView tvFlag = (TextView)ViewFinder.findById(view, R.id.tvFlag);
         if (tvFlag != null) {
            missingId = R.id.tvMeta;
            TextView tvMeta = (TextView)ViewFinder.findById(view, R.id.tvMeta);
            if (tvMeta != null) {
               missingId = R.id.tvName;
               TextView tvName = (TextView)ViewFinder.findById(view, R.id.tvName);
               if (tvName != null) {
                  // The inflated root is cast to LinearLayout, so item_node's root view must be
                  // one.
                  LinearLayout root = (LinearLayout)view;
                  NodeItemBinding binding = new NodeItemBinding(root, dotNode, tvFlag, tvMeta, tvName, 4);
                  return new NodeViewHolder(binding);
               }
            }
         }
      }

      String resourceName = view.getResources().getResourceName(missingId);
      String message = new StringBuilder("Missing required view with ID: ").append(resourceName).toString();
      throw new NullPointerException(message);
   }
}
