/*
 * A generic serializable holder of two lists, integer keys and values of type T, handled through
 * kotlinx.serialization. The static block builds one cached descriptor naming keys and values in
 * that order. The field-mask constructor requires both fields, and write$Self writes them at the
 * same indices. The keys serializer is created lazily once and shared, while the values serializer
 * is built on each write from the element serializer the caller passes.
 */
package app.sparse;

import app.boundary.SerializerProvider;
import app.util.LazyHolder;
import app.util.LazyMode;
import app.util.ResultUtils;

import android.annotation.SuppressLint;

import androidx.savedstate.serialization.serializers.SparseArraySerializer$SparseArraySurrogate$Companion;

import java.util.List;

import kotlinx.serialization.Serializable;
import kotlinx.serialization.encoding.b_2;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.M_2;

@Serializable
@SuppressLint({"UnsafeOptInUsageError"})
public final class SparseArraySurrogate<T> {
    public static final SparseArraySerializer$SparseArraySurrogate$Companion Companion = new SparseArraySerializer$SparseArraySurrogate$Companion();
    // Index 0, for keys, is resolved lazily from SerializerProvider(23). Index 1 is null because
    // the values serializer depends on T and is made inside write$Self.
    private static final LazyHolder[] $childSerializers = {ResultUtils.lazy(LazyMode.PUBLICATION, new SerializerProvider(23)), null};
    private static final kotlinx.serialization.descriptors.e_2 $cachedDescriptor;

    private final List<Integer> keys;

    private final List<T> values;

    static {
        M_2 serialDesc = new M_2("androidx.savedstate.serialization.serializers.SparseArraySerializer.SparseArraySurrogate", null, 2);
        serialDesc.m("keys", false);
        serialDesc.m("values", false);
        $cachedDescriptor = serialDesc;
    }

    // seenFields is a bit mask with bit 0 for keys and bit 1 for values. Both must be set: 3
    // continues, while 1 or 2 go to the error path and no object is built.
    public SparseArraySurrogate(int seenFields, List list, List list2) {
        if (3 != (seenFields & 3)) {
            com.bumptech.glide.e_2.B(seenFields, 3, $cachedDescriptor);
            throw null;
        }
        this.keys = list;
        this.values = list2;
    }

    public static final LazyHolder[] get$cached$childSerializers() {
        return $childSerializers;
    }

    public static final void write$Self$savedstate_kmp_release(SparseArraySurrogate self, kotlinx.serialization.encoding.e_2 encoder, kotlinx.serialization.descriptors.e_2 serialDesc, kotlinx.serialization.a_2 typeSerial0) {
        // Keys are written at index 0 and values at index 1, matching the order names were given
        // in the static block.
        kotlinx.serialization.a_2 keysSerializer = (kotlinx.serialization.a_2) $childSerializers[0].getValue();
        b_2 output = (b_2) encoder;
        output.z(serialDesc, 0, keysSerializer, self.keys);
        output.z(serialDesc, 1, new ArrayListSerializer<>(typeSerial0), self.values);
    }
}
