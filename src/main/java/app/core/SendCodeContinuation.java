package app.core;

import com.elvefen.client.ui.RegisterActivity;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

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
        // Each invocation builds a fresh block via create, so the receiver and state are never
        // shared between runs.
        return ((SendCodeContinuation) create((CoroutineScope) obj, (ContinuationRef) obj2)).invokeSuspend(UnitValue.INSTANCE);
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
        // A failed resume value is rethrown here, before any request is sent.
        XrayConfigUtils.throwOnFailure(obj);
        CoroutineScope scope = (CoroutineScope) this.receiver;
        RegisterActivity registerActivity = this.activity;
        String str = this.email;
        try {
            ApiClient apiClient = (ApiClient) registerActivity.apiClientLazy.getValue();
            apiClient.getClass();
            XrayConfigUtils.checkParameterNotNull(str, "email");
            // The body is {"email": <address>, "purpose": "register"}.
            outcome = apiClient.requestJson("POST", "/auth/send-code", new JSONObject().put("email", str).put("purpose", "register"), false);
        } catch (Throwable th) {
            outcome = XrayConfigUtils.wrapFailure(th);
        }
        return new CallResult(outcome);
    }
}
