/*
 * Holds one tagged value: an int type case from the constants 1 to 7 and a payload kept as an
 * Object, built only through the static factories. Each getter casts the payload to its own type,
 * so callers check getValueTypeCase first. Equality and hashing cover both the case and the
 * payload.
 */
package proto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A value of one of the types below, which its type case names. Type case 0 means no type is set.
 */
public final class ProtoValue {
    public static final int NULL_VALUE = 1;
    public static final int BOOLEAN_VALUE = 2;
    public static final int INTEGER_VALUE = 3;
    public static final int DOUBLE_VALUE = 4;
    public static final int ARRAY_VALUE = 5;
    public static final int STRING_VALUE = 6;
    public static final int MAP_VALUE = 7;

    private final int valueTypeCase;
    /**
     * A boxed Long, Double, Boolean or String, an ArrayValue, a MapValue, or null for the null
     * value.
     */
    private final Object value;

    private ProtoValue(int valueTypeCase, Object value) {
        this.valueTypeCase = valueTypeCase;
        this.value = value;
    }

    public static ProtoValue nullValue() {
        return new ProtoValue(NULL_VALUE, null);
    }

    public static ProtoValue booleanValue(boolean value) {
        return new ProtoValue(BOOLEAN_VALUE, value);
    }

    public static ProtoValue integerValue(long value) {
        return new ProtoValue(INTEGER_VALUE, value);
    }

    public static ProtoValue doubleValue(double value) {
        return new ProtoValue(DOUBLE_VALUE, value);
    }

    public static ProtoValue stringValue(String value) {
        return new ProtoValue(STRING_VALUE, value);
    }

    public static ProtoValue arrayValue(ProtoValue... values) {
        // Copies the varargs into a new list, so later writes to the array passed in do not reach
        // this value.
        return new ProtoValue(ARRAY_VALUE, new ArrayValue(new ArrayList<>(Arrays.asList(values))));
    }

    public static ProtoValue mapValue(Map<String, ProtoValue> fields) {
        return new ProtoValue(MAP_VALUE, new MapValue(fields));
    }

    public int getValueTypeCase() {
        return valueTypeCase;
    }

    public boolean getBooleanValue() {
        // A getter of the wrong type throws ClassCastException. On the null value, whose payload
        // is null, the numeric and boolean getters throw NullPointerException when unboxing.
        return (Boolean) value;
    }

    public long getIntegerValue() {
        return (Long) value;
    }

    public double getDoubleValue() {
        return (Double) value;
    }

    public String getStringValue() {
        return (String) value;
    }

    public ArrayValue getArrayValue() {
        return (ArrayValue) value;
    }

    public boolean hasMapValue() {
        return valueTypeCase == MAP_VALUE;
    }

    public MapValue getMapValue() {
        return (MapValue) value;
    }

    @Override
    public boolean equals(Object other) {
        // Payloads compare with their own equals, so integerValue(1) and doubleValue(1.0) differ
        // here, and Double.equals makes two NaN payloads equal. Values.valuesEqual gives the
        // numeric view instead.
        return other instanceof ProtoValue
                && valueTypeCase == ((ProtoValue) other).valueTypeCase
                && Objects.equals(value, ((ProtoValue) other).value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal values hash alike.
        return Objects.hash(valueTypeCase, value);
    }

    /**
     * Keeps the list it is given; arrayValue always passes a fresh copy.
     */
    public record ArrayValue(List<ProtoValue> values) {
        public List<ProtoValue> getValuesList() {
            return values;
        }
    }

    public record MapValue(Map<String, ProtoValue> fields) {
        public Map<String, ProtoValue> getFieldsMap() {
            return fields;
        }
    }
}
