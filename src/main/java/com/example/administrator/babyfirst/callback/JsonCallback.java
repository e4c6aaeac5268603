/*
 * Turns an OkGo response body into T by handing its character stream to Gson, with T found at
 * runtime. The type is found by walking from the concrete subclass up to JsonCallback and mapping
 * each generic parameter to the argument its subclass gave it.
 */
package com.example.administrator.babyfirst.callback;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * 将返回的json数据用Gson转换成子类声明的类型T
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // The body is read as a stream, so it is consumed here and cannot be read again.
        return new Gson().fromJson(response.body().charStream(), bodyType());
    }

    /** T as the subclass declares it, resolved through the classes between it and JsonCallback. */
    private Type bodyType() {
        Map<TypeVariable<?>, Type> resolved = new HashMap<>();
        Class<?> cls = getClass();
        // Take MyCb extends DialogCallback<User>. The first pass maps DialogCallback's T to User.
        // The second pass sees JsonCallback<T>, finds that T already mapped, and so maps
        // JsonCallback's T to User.
        while (cls != JsonCallback.class) {
            Type superType = cls.getGenericSuperclass();
            cls = cls.getSuperclass();
            // If a subclass extends a raw, unparameterised class, nothing is recorded at that
            // step, and T may end up unmapped, which makes the result null.
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = cls.getTypeParameters();
                for (int i = 0; i < vars.length; i++) {
                    // A type argument that is itself a type variable is replaced by what it was
                    // already resolved to, so the chain passes through any number of generic
                    // layers.
                    Type arg = resolved.get(args[i]);
                    resolved.put(vars[i], arg != null ? arg : args[i]);
                }
            }
        }
        return resolved.get(JsonCallback.class.getTypeParameters()[0]);
    }
}
