package sg.vallavio;

import rx.functions.Func1;

/**
 * Lets only non-null values through a filter.
 */
public class NonNullFilter<T> implements Func1<T, Boolean> {
    @Override
    public Boolean call(T t) {
        // Returns a boxed Boolean as Func1 needs, so it can be passed to Observable.filter.
        return t != null;
    }
}
