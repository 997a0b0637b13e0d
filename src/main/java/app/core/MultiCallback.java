/*
 * One class plays many callback roles chosen at construction: kind records the role, and target
 * holds the object that role acts on. Each callback method casts target to the type it needs.
 * Roles include inset padding for a navigation rail and a scrim layout, profile-installer result
 * logging, view-model lookup by a class-derived key, focusing a view and hiding the keyboard,
 * swipe dismissal, drawer selection that swaps the visible fragment, and status, startup and
 * shutdown notices from the VPN core. Because the casts are unchecked, a method must only be
 * called on an instance built with the matching target type, or it throws ClassCastException.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.internal.ScrimInsetsFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;
import com.elvefen.client.R;
import com.elvefen.client.ui.MainActivity;
import com.elvefen.client.vpn.VlessVpnService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import libv2ray.CoreCallbackHandler;
import kotlin.jvm.internal.Intrinsics;

/** Shared callback object; {@link #kind} selects which role {@link #target} plays. */
public class MultiCallback implements MenuSelectionCallback, InsetsListener, ViewAction, InstallDiagnostics, PendingTask, PaddingInsetsListener, CoreCallbackHandler {
    /**
     * Only onMenuItemSelected branches on kind, between 0 and all other values. The other methods
     * ignore kind and rely only on the runtime type of target.
     */
    public int kind;
    public Object target;

    private final void onSubMenuOpened(MenuModel menu) {
    }

    private final void onMenuClosed(MenuModel menu) {
    }

    @Override
    public InsetsSnapshot applyInsetsWithPadding(View view, InsetsSnapshot insets, PaddingState padding) {
        InsetValues systemInsets = insets.impl.getInsets(7);
        NavigationRailView railView = (NavigationRailView) this.target;
        // For each side an explicit flag on the rail wins. When the flag is null, the view's
        // fitsSystemWindows decides. The flags are private to the library, so they read as null here.
        Boolean paddingTop = null;
        boolean applyTop;
        if (paddingTop != null) {
            applyTop = paddingTop;
        } else {
            applyTop = railView.getFitsSystemWindows();
        }
        // Insets are added onto the caller's PaddingState, so the rail keeps its own padding and
        // the system insets sit on top of it.
        if (applyTop) {
            padding.top += systemInsets.top;
        }
        Boolean paddingBottom = null;
        boolean applyBottom;
        if (paddingBottom != null) {
            applyBottom = paddingBottom;
        } else {
            applyBottom = railView.getFitsSystemWindows();
        }
        if (applyBottom) {
            padding.bottom += systemInsets.bottom;
        }
        Boolean paddingStart = null;
        boolean applyStart;
        if (paddingStart != null) {
            applyStart = paddingStart;
        } else {
            applyStart = railView.getFitsSystemWindows();
        }
        if (applyStart) {
            // Start padding takes the right inset in RTL layouts and the left one otherwise. The
            // end side is never changed here.
            padding.start += LayoutUtils.isRtl(view) ? systemInsets.right : systemInsets.left;
        }
        int start = padding.start;
        int top = padding.top;
        int end = padding.end;
        int bottom = padding.bottom;
        // setPaddingRelative takes start and end, so each value lands on the correct physical side
        // in either layout direction.
        view.setPaddingRelative(start, top, end, bottom);
        return insets;
    }

    @Override
    public void onResultReceived(int i, Serializable serializable) {
        String str;
        // Known codes map to fixed message strings. Code 9 and any unmapped code get an empty
        // message but are still logged and reported.
        switch (i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Only codes 6, 7 and 8 cast the serializable argument to a Throwable and log at error
        // level with it. Every other code logs at debug level with no throwable.
        if (i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, (Throwable) serializable);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(i);
    }

    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public StateModel getModel(Class modelClass) {
        // The key name is built from a Kotlin-style class name. Plain classes are looked up in
        // kotlinNames and fall back to the canonical name. A primitive array whose component name
        // maps to N becomes NArray, and any other array becomes kotlin.Array.
        ClassRef ref = ClassRefFactory.classOf(modelClass);
        Class jClass = ref.jClass;
        Intrinsics.checkNotNullParameter(jClass, "jClass");
        boolean anonymousClass = jClass.isAnonymousClass();
        String name = null;
        if (!anonymousClass && !jClass.isLocalClass()) {
            boolean array = jClass.isArray();
            HashMap kotlinNames = ClassRef.kotlinNames;
            if (array) {
                Class componentType = jClass.getComponentType();
                if (componentType.isPrimitive()) {
                    String primitiveName = (String) kotlinNames.get(componentType.getName());
                    if (primitiveName != null) {
                        name = primitiveName.concat("Array");
                    }
                }
                if (name == null) {
                    name = "kotlin.Array";
                }
            } else {
                name = (String) kotlinNames.get(jClass.getName());
                if (name == null) {
                    name = jClass.getCanonicalName();
                }
            }
        }
        // The name is still null for anonymous and local classes, and for any class whose
        // canonical name is null, so such classes are rejected instead of receiving a key.
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(name);
        // The same class always produces the same key, so getOrCreate is asked for the same entry
        // each time.
        return ((ModelProvider) this.target).getOrCreate(ref, key);
    }

    @Override
    public void runTarget() {
        ((DeferredAction) this.target).execute();
    }

    public void focusView() {
        View focused;
        View view = (View) this.target;
        if (view == null) {
            return;
        }
        // A text editor, or any view in edit mode, takes focus itself. Otherwise the view already
        // focused in the window is used, falling back to the content root when nothing has focus.
        if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
            focused = view.getRootView().findFocus();
        } else {
            view.requestFocus();
            focused = view;
        }
        if (focused == null) {
            focused = view.getRootView().findViewById(android.R.id.content);
        }
        // Nothing is posted unless the chosen view's window has focus. The work is queued on that
        // view with post, so it runs later on the UI thread instead of inline.
        if (focused == null || !focused.hasWindowFocus()) {
            return;
        }
        focused.post(new ViewTask(focused, 1));
    }

    @Override
    public boolean performDismiss(View view) {
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        // Views the behavior will not dismiss are left untouched, and false is returned.
        if (!swipeDismissBehavior.canSwipeDismissView(view)) {
            return false;
        }
        boolean isRtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The behavior's direction is private to the library; any direction is allowed here.
        int direction = SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
        // Slides the view one full width off screen: left for direction 0 in RTL or direction 1 in
        // LTR, and right otherwise. With the any-direction value neither case applies, so a 400 px
        // wide view moves +400 px.
        view.offsetLeftAndRight((direction == 0 && isRtl) || (direction == 1 && !isRtl) ? -view.getWidth() : view.getWidth());
        view.setAlpha(0.0f);
        return true;
    }

    public void hideKeyboard() {
        View view = (View) this.target;
        // A null target is ignored. Otherwise the keyboard is hidden for the window that the
        // view's token identifies.
        if (view != null) {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem item) {
        switch (this.kind) {
            case 0:
                // The target is the activity that set this as its navigation view's listener.
                Object listener = this.target;
                if (listener != null) {
                    MainActivity mainActivity = (MainActivity) listener;
                    Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                    Intrinsics.checkNotNullParameter(item, "item");
                    int itemId = item.getItemId();
                    // Any id other than rules, nodes or profile falls back to the home fragment.
                    Fragment selected = itemId == R.id.nav_rules ? mainActivity.rulesFragment : itemId == R.id.nav_nodes ? mainActivity.nodesFragment : itemId == R.id.nav_profile ? mainActivity.profileFragment : mainActivity.homeFragment;
                    // Reselecting the fragment already shown does nothing, so no empty transaction
                    // is committed and no refresh runs.
                    if (selected != mainActivity.currentFragment) {
                        FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(mainActivity.currentFragment);
                        // A fragment already attached to a different FragmentManager cannot be
                        // shown by this transaction, so it fails loudly here. A fragment that is
                        // not yet added passes this check.
                        FragmentManager attachedManager = selected.isAdded() ? selected.getParentFragmentManager() : null;
                        if (attachedManager != null && attachedManager != fragmentManager) {
                            throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment " + selected.toString() + " is already attached to a FragmentManager.");
                        }
                        transaction.show(selected);
                        transaction.commit();
                        // currentFragment is updated right after commit so the next selection
                        // hides the correct fragment, even though commit applies the transaction
                        // asynchronously.
                        mainActivity.currentFragment = selected;
                        if (selected instanceof HomeFragment) {
                            ((HomeFragment) selected).refreshState();
                        }
                        if (selected instanceof AccountHost) {
                            ((AccountHost) selected).refreshProfile();
                        }
                    }
                }
                return false;
            default:
                ((NavigationView) this.target).getClass();
                return false;
        }
    }

    @Override // libv2ray.CoreCallbackHandler
    public long onEmitStatus(long j, String str) {
        // The status text goes both to logcat and to the in-app VpnState log. All three core
        // callbacks return 0.
        Log.i("VlessVpnService", "core status: " + str);
        VpnState.log("内核: " + str);
        return 0L;
    }

    @Override
    public InsetsSnapshot applyInsets(View view, InsetsSnapshot insets) {
        ScrimInsetsFrameLayout scrimInsetsFrameLayout = (ScrimInsetsFrameLayout) this.target;
        // The layout's insets rect, foreground and onInsetsChanged are private to the library,
        // which keeps them itself.
        Rect rect = new Rect();
        rect.set(insets.insetLeft(), insets.insetTop(), insets.insetRight(), insets.insetBottom());
        InsetsImpl impl = insets.impl;
        // Drawing is skipped when there are no system insets to draw in.
        scrimInsetsFrameLayout.setWillNotDraw(impl.systemInsets().equals(InsetValues.EMPTY));
        scrimInsetsFrameLayout.postInvalidateOnAnimation();
        // The returned value comes from consumeInsets on the underlying impl, not from the
        // incoming insets object.
        return impl.consumeInsets();
    }

    @Override // libv2ray.CoreCallbackHandler
    public long shutdown() {
        Log.i("VlessVpnService", "core shutdown");
        VpnState.log("内核已停止");
        // A restart is launched only while the status reads connected and the service still holds
        // a core scope. Any other status just logs the stop.
        if (Helpers.areEqual(VpnState.status.getValue(), "connected")) {
            VlessVpnService vlessVpnService = (VlessVpnService) this.target;
            ServiceScope scope = vlessVpnService.coreScope;
            if (scope != null) {
                ScopeUtils.launch(scope, null, new KernelAutoRestarter(vlessVpnService, null), 3);
            }
        }
        return 0L;
    }

    @Override // libv2ray.CoreCallbackHandler
    public long startup() {
        Log.i("VlessVpnService", "core started");
        VpnState.log("内核已启动");
        return 0L;
    }

    public MultiCallback(int i) {
        this.kind = i;
        // Kind 14 leaves target null. Every other kind starts with an empty, insertion-ordered
        // LinkedHashSet.
        switch (i) {
            case 14:
                return;
            default:
                this.target = new LinkedHashSet();
                return;
        }
    }

    public MultiCallback(ModelStore store, ModelFactory factory) {
        this.kind = 15;
        // The provider is always given the empty-extras singleton as its default creation extras.
        EmptyExtras extras = EmptyExtras.INSTANCE;
        Intrinsics.checkNotNullParameter(store, "store");
        Intrinsics.checkNotNullParameter(extras, "defaultCreationExtras");
        this.target = new ModelProvider(store, factory, extras);
    }

    public MultiCallback(WorkerThreadFactory threadFactory) {
        this.kind = 13;
        // This is a cached pool: no core threads, no practical thread limit, and idle threads end
        // after 60 s. The SynchronousQueue hands each task straight to a thread and creates a new
        // one when none is idle.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
    }

    public MultiCallback(ViewGroup viewGroup) {
        this.kind = 16;
        // Stores the group's overlay, not the group itself.
        this.target = viewGroup.getOverlay();
    }

    public MultiCallback(View view) {
        this.kind = 10;
        // From API 30 the view is wrapped in an InsetsControllerCallback. Below that, a kind-9
        // MultiCallback holds the view directly.
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsControllerCallback callback = new InsetsControllerCallback(9, view);
            callback.view = view;
            this.target = callback;
        } else {
            this.target = new MultiCallback(9, view);
        }
    }

    public MultiCallback(WindowInsetsController windowInsetsController) {
        this.kind = 10;
        // The callback is built with a null view and given the controller instead.
        InsetsControllerCallback callback = new InsetsControllerCallback(9, null);
        callback.controller = windowInsetsController;
        this.target = callback;
    }

    /**
     * General form for callers that supply the kind and target directly.
     */
    public MultiCallback(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
