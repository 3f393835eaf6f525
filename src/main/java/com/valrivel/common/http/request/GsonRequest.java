package com.valrivel.common.http.request;

import android.content.Context;

import com.android.volley.Response;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.Parser;
import com.valrivel.common.utils.GsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * A VCRequest that needs no Parser: without one the reply is read by Gson into the request's
 * result type, taken from the type argument of the subclass. Callers make that subclass with an
 * empty anonymous body, e.g. {@code new GsonRequest<Message>(ctx, api, l, el) {}}; a result type
 * of String gets the reply text unchanged.
 */
public class GsonRequest<T> extends VCRequest<T> {

    public GsonRequest(Context context, VcomApi api, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        this(context, api, listener, errorListener, null);
    }

    public GsonRequest(Context context, VcomApi api, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Parser<T> parser) {
        super(context, api, listener, errorListener, parser);
    }

    @Override
    protected T parseNetData(String retStr) throws DataParseError {
        if (getParser() != null) {
            return super.parseNetData(retStr);
        }
        Type type = getResultType();
        if (type == null) {
            throw new DataParseError("无法确定返回数据类型");
        }
        if (type == String.class) {
            @SuppressWarnings("unchecked")
            T ret = (T) retStr;
            return ret;
        }
        return GsonUtil.fromJson(retStr, type);
    }

    /**
     * The type bound to GsonRequest's T by this object's class and its superclasses, or null when
     * it is left as a type variable.
     */
    protected Type getResultType() {
        Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
        Class<?> c = getClass();
        while (c != null && c != GsonRequest.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) sup;
                Class<?> raw = (Class<?>) pt.getRawType();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                Type[] args = pt.getActualTypeArguments();
                for (int i = 0; i < vars.length && i < args.length; i++) {
                    Type arg = args[i];
                    if (arg instanceof TypeVariable && bindings.containsKey(arg)) {
                        arg = bindings.get(arg);
                    }
                    bindings.put(vars[i], arg);
                }
                c = raw;
            } else {
                c = (Class<?>) sup;
            }
        }
        if (c == null) {
            return null;
        }
        Type t = bindings.get(GsonRequest.class.getTypeParameters()[0]);
        return t instanceof TypeVariable ? null : t;
    }
}
