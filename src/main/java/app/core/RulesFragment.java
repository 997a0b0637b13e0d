/*
 * Fragment where the user picks which installed apps are routed, using a route mode (all, only
 * selected, all except selected) and a smart-route switch. onCreateView builds the RulesBinding
 * that every other method reads, and onDestroyView drops it. onViewCreated restores the stored
 * selection and mode from the settings, wires the listeners and the list, and then starts
 * AppsLoader on the view's lifecycle scope. The fields allApps, selectedApps and query are state
 * shared with the listeners and the adapter, and filteredApps derives the shown subset from them.
 * onHiddenChanged refreshes the switch from the settings whenever the fragment is shown again.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RulesFragment extends ActivityHost {
    /**
     * Set only in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists. onViewCreated and updateCountLabel dereference it without a check.
     */
    public RulesBinding binding;

    /**
     * The settings are fetched on the first settings() call, not when the fragment is constructed.
     */
    public final LazyValue settingsHolder = new LazyValue(new Factory(6, this));

    /**
     * Full app list. filteredApps hands back this same instance when the query is empty, so
     * callers then see later changes to it.
     */
    public final ArrayList allApps = new ArrayList();
    /**
     * Package names of the chosen apps. Being a set, it drops duplicates and keeps insertion
     * order. It is refilled from the "route_apps" preference each time the view is created.
     */
    public final LinkedHashSet selectedApps = new LinkedHashSet();
    /**
     * An empty value means no filtering. Otherwise it is matched without regard to case against
     * the app label and package name.
     */
    public String query = "";
    public final AppAdapter adapter = new AppAdapter(this);

    /**
     * The first call runs the LazyValue factory, and every call casts the held value to Prefs.
     */
    public final Prefs settings() {
        return (Prefs) settingsHolder.getValue();
    }

    /**
     * Restores the state before attaching listeners, then shows the label, and only then starts
     * the asynchronous app load, so the restored selection exists before the list fills.
     */
    @Override
    public final void onViewCreated(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        // Clearing first keeps a recreated view from merging a stale in-memory selection with the
        // stored one.
        selectedApps.clear();
        Set stored = settings().prefs.getStringSet("route_apps", Collections.emptySet());
        // Falls back to an empty set if the preference lookup yields null, so addAll never
        // receives null.
        selectedApps.addAll(stored != null ? stored : Collections.emptySet());

        // The stored mode maps 1 to rbOnly and 2 to rbExcept. Any other value, including the
        // default 0 when unset, checks rbAll; for example a stored 5 shows "all".
        int mode = settings().prefs.getInt("route_mode", 0);
        Object checkedButton = (mode == 1) ? binding.rbOnly : ((mode == 2) ? binding.rbExcept : binding.rbAll);
        ((RadioButton) checkedButton).setChecked(true);

        ((MaterialSwitch) binding.swSmartRoute).setChecked(settings().isSmartRouteEnabled());

        ((RadioGroup) binding.rgMode).setOnCheckedChangeListener(new ModeChangeListener(this));

        EditText searchField = (EditText) binding.etSearch;
        Intrinsics.checkNotNullExpressionValue(searchField, "etSearch");
        searchField.addTextChangedListener(new SearchWatcher(0, this));

        ((TextView) binding.btnAll).setOnClickListener(new RulesClickListener(this, 0));
        ((TextView) binding.btnNone).setOnClickListener(new RulesClickListener(this, 1));
        ((Button) binding.btnSave).setOnClickListener(new RulesClickListener(this, 2));

        ((RecyclerView) binding.rvApps).setLayoutManager(new LinearLayoutManager(requireContext()));
        ((RecyclerView) binding.rvApps).setAdapter(adapter);
        // Called once here so the dimming and the label match the restored mode before the user
        // changes anything.
        updateCountLabel();

        // The loader is tied to the view's lifecycle owner, not to the fragment, so it belongs to
        // this view instance.
        ScopeUtils.launch(ScopeUtils.scopeOf(getViewLifecycleOwner()), null, new AppsLoader(this, null), 3);
    }

    /**
     * When rbAll is checked, the list area is dimmed to 40% opacity and a fixed message replaces
     * the count. Otherwise it is fully opaque and the text embeds selectedApps.size(), so three
     * selected apps show 3.
     */
    public final void updateCountLabel() {
        boolean checked = ((RadioButton) binding.rbAll).isChecked();
        ((LinearLayout) binding.listArea).setAlpha(checked ? 0.4F : 1.0F);
        ((TextView) binding.tvCount).setText(checked ? "全部应用走节点，无需勾选" : "已选 " + String.valueOf(selectedApps.size()) + " 个应用");
    }

    /**
     * An app matches when its label or its package name contains the query, ignoring case. For
     * example, the query "map" keeps an app labelled "Maps" and one whose package ends in
     * ".mapview". A non-empty query always yields a new list, and order follows allApps.
     */
    public final ArrayList filteredApps() {
        String str = query;
        if (str.length() == 0) {
            return allApps;
        }
        ArrayList arrayList = new ArrayList();
        Iterator iterator = allApps.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            AppEntry entry = (AppEntry) next;
            if (!StringsKt.contains(entry.label, str, true) && !StringsKt.contains(entry.packageName, str, true)) {
                continue;
            }
            arrayList.add(next);
        }
        return arrayList;
    }

    /**
     * Inflates the layout without attaching it, then looks up each required child in turn. The
     * first missing one aborts with an exception naming it, so the binding is only stored when all
     * twelve views exist.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(com.elvefen.client.R.layout.fragment_rules, container, false);
        // The id is recorded before each lookup so that, if the lookup fails, it identifies which
        // view was missing.
        int i = com.elvefen.client.R.id.btnAll;
        TextView textView = (TextView) ViewFinder.findById(inflate, com.elvefen.client.R.id.btnAll);
        if (textView != null) {
            i = com.elvefen.client.R.id.btnNone;
            TextView textView2 = (TextView) ViewFinder.findById(inflate, com.elvefen.client.R.id.btnNone);
            if (textView2 != null) {
                i = com.elvefen.client.R.id.btnSave;
                Button button = (Button) ViewFinder.findById(inflate, com.elvefen.client.R.id.btnSave);
                if (button != null) {
                    i = com.elvefen.client.R.id.etSearch;
                    EditText editText = (EditText) ViewFinder.findById(inflate, com.elvefen.client.R.id.etSearch);
                    if (editText != null) {
                        i = com.elvefen.client.R.id.listArea;
                        LinearLayout linearLayout = (LinearLayout) ViewFinder.findById(inflate, com.elvefen.client.R.id.listArea);
                        if (linearLayout != null) {
                            i = com.elvefen.client.R.id.rbAll;
                            RadioButton radioButton = (RadioButton) ViewFinder.findById(inflate, com.elvefen.client.R.id.rbAll);
                            if (radioButton != null) {
                                i = com.elvefen.client.R.id.rbExcept;
                                RadioButton radioButton2 = (RadioButton) ViewFinder.findById(inflate, com.elvefen.client.R.id.rbExcept);
                                if (radioButton2 != null) {
                                    i = com.elvefen.client.R.id.rbOnly;
                                    RadioButton radioButton3 = (RadioButton) ViewFinder.findById(inflate, com.elvefen.client.R.id.rbOnly);
                                    if (radioButton3 != null) {
                                        i = com.elvefen.client.R.id.rgMode;
                                        RadioGroup radioGroup = (RadioGroup) ViewFinder.findById(inflate, com.elvefen.client.R.id.rgMode);
                                        if (radioGroup != null) {
                                            i = com.elvefen.client.R.id.rvApps;
                                            RecyclerView recyclerView = (RecyclerView) ViewFinder.findById(inflate, com.elvefen.client.R.id.rvApps);
                                            if (recyclerView != null) {
                                                i = com.elvefen.client.R.id.swSmartRoute;
                                                MaterialSwitch materialSwitch = (MaterialSwitch) ViewFinder.findById(inflate, com.elvefen.client.R.id.swSmartRoute);
                                                if (materialSwitch != null) {
                                                    i = com.elvefen.client.R.id.tvCount;
                                                    TextView textView3 = (TextView) ViewFinder.findById(inflate, com.elvefen.client.R.id.tvCount);
                                                    if (textView3 != null) {
                                                        // The layout root must be a LinearLayout. Any other
                                                        // root type fails this cast.
                                                        LinearLayout linearLayout2 = (LinearLayout) inflate;
                                                        RulesBinding rulesBinding = new RulesBinding(0);
                                                        rulesBinding.btnAll = textView;
                                                        rulesBinding.btnNone = textView2;
                                                        rulesBinding.btnSave = button;
                                                        rulesBinding.etSearch = editText;
                                                        rulesBinding.listArea = linearLayout;
                                                        rulesBinding.rbAll = radioButton;
                                                        rulesBinding.rbExcept = radioButton2;
                                                        rulesBinding.rbOnly = radioButton3;
                                                        rulesBinding.rgMode = radioGroup;
                                                        rulesBinding.rvApps = recyclerView;
                                                        rulesBinding.swSmartRoute = materialSwitch;
                                                        rulesBinding.tvCount = textView3;
                                                        binding = rulesBinding;
                                                        Intrinsics.checkNotNullExpressionValue(linearLayout2, "getRoot(...)");
                                                        return linearLayout2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null. The id recorded last is resolved to its
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releases the view references after the view is destroyed. onHiddenChanged relies on this
        // null to skip work.
        binding = null;
    }

    @Override
    public final void onHiddenChanged(boolean z) {
        RulesBinding currentBinding;
        // Returns when the fragment is being hidden or has no view. When it is being shown, the
        // switch is re-read so a change stored elsewhere appears.
        if (z || (currentBinding = binding) == null) {
            return;
        }
        ((MaterialSwitch) currentBinding.swSmartRoute).setChecked(settings().isSmartRouteEnabled());
    }
}
