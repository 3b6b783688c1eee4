package sg.vallavio.contentproviders;

/** Turns a model into the JSON that the content provider stores, and back. */
public interface JsonMarshaller<T> {
    /**
     * Its output is what ContentProviderHelper stores in the JSON column.
     */
    String marshal(T value);
    T unmarshal(String json);
}
