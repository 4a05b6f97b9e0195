/*
 * Gson factory for types whose class, or one of its superclasses, has a registered key function.
 * On write it wraps the value in a one-field object named by that key, and on read it unwraps that
 * object. Types with no key function go to Gson's next delegate adapter. The wrapping adapter
 * serializes the value through the delegate first and then writes the wrapper, and NullSafeAdapter
 * encloses it.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

public class SubtypeAdapterFactory<T> implements TypeAdapterFactory {

    public final Map<Class<T>, KeyFunction<T, String>> serializers;

    public SubtypeAdapterFactory(Map<Class<T>, KeyFunction<T, String>> serializers) {
        this.serializers = serializers;
    }

    public final KeyFunction<T, String> findSerializer(Class<?> klass) {
        // Walks up the superclass chain, so the nearest registered class wins; interfaces are not
        // searched.
        for (Class<?> cls = klass; cls != null; cls = cls.getSuperclass()) {
            KeyFunction<T, String> serializer = serializers.get(cls);
            if (serializer != null) {
                return serializer;
            }
        }
        return null;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // getDelegateAdapter skips this factory, so the delegate the wrapper calls is never this
        // factory's own adapter.
        TypeAdapter<R> delegate = gson.getDelegateAdapter(this, type);
        KeyFunction<R, String> serializer = (KeyFunction<R, String>) (KeyFunction) findSerializer(type.getRawType());
        return serializer == null ? delegate :
            new NullSafeAdapter<>(
                new SubtypeAdapter<>(
                    serializer,
                    gson,
                    delegate
                )
            );
    }


    public class SubtypeAdapter<R> extends TypeAdapter<R> {
        public final KeyFunction<R, String> keyResolver;
        public final Gson gson;
        public final TypeAdapter<R> delegate;

        public SubtypeAdapter(
            KeyFunction<R, String> keyResolver,
            Gson gson,
            TypeAdapter<R> delegate) {
            
            this.keyResolver = keyResolver;
            this.gson = gson;
            this.delegate = delegate;
        }

        @Override
        public void write(JsonWriter out, R value) throws IOException {
            if (value == null) {
                delegate.write(out, value);
                return;
            }
            // For example, if the key function returns "a" for a value whose delegate form is
            // {"x":1}, the output is {"a":{"x":1}}.
            String key = keyResolver.apply(value);
            JsonElement rawJson = ElementWriter.toElement(delegate, out, value);
            
            JsonObject outerObject = new JsonObject();
            outerObject.add(key, rawJson);
            gson.toJson(outerObject, out);
        }

        @Override
        public R read(JsonReader in) throws IOException {
            in.beginObject();
            // The wrapper's field name is read and discarded, so the delegate for the declared
            // type reads the inner value whatever the key says.
            in.nextName();
            R result = delegate.read(in);
            // endObject throws if the wrapper holds more than one field.
            in.endObject();
            return result;
        }
    }
}
