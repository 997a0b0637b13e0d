/*
 * Suspendable block that sends the e-mail with purpose register to /auth/send-code through the
 * activity's lazily obtained API client and wraps the outcome in a CallResult. invoke builds a new
 * instance through create, copying the activity and e-mail and setting the receiver, and then runs
 * its body once. Any Throwable from the request becomes a failure value instead of propagating.
 */
package app.core;

import com.elvefen.client.ui.RegisterActivity;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

/** Coroutine body that asks the server to send a registration code to an e-mail address. */
public final class SendCodeContinuation extends SuspendBlock implements BlockFunction2 {
    public Object receiver;
    public final RegisterActivity activity;
    public final String email;

    public SendCodeContinuation(RegisterActivity registerActivity, String str, ContinuationRef continuation) {
        super(continuation);
        this.activity = registerActivity;
        this.email = str;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create returns a new instance on every call, so invocations never share a receiver.
        return ((SendCodeContinuation) create(obj, (ContinuationRef) obj2)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final ContinuationRef create(Object obj, ContinuationRef continuation) {
        SendCodeContinuation next = new SendCodeContinuation(this.activity, this.email, continuation);
        next.receiver = obj;
        return next;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object outcome;
        // A failure passed in as the resume value is rethrown before any request is made.
        XrayConfigUtils.throwOnFailure(obj);
        RegisterActivity registerActivity = this.activity;
        String str = this.email;
        try {
            ApiClient apiClient = registerActivity.apiClientLazy.getValue();
            Intrinsics.checkNotNullParameter(str, "email");
            outcome = apiClient.requestJson("POST", "/auth/send-code", new JSONObject().put("email", str).put("purpose", "register"), false);
        } catch (Throwable th) {
            outcome = Helpers.createFailure(th);
        }
        return new CallResult(outcome);
    }
}
