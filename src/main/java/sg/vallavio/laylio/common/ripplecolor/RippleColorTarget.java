package sg.vallavio.laylio.common.ripplecolor;

/**
 * Something whose touch ripple takes a colour, e.g. a list adapter that colours its rows.
 */
public interface RippleColorTarget {
    /**
     * Receives a packed colour int; SelectedItemRippleColorTargetSubscriber passes an opaque one
     * from Color.rgb.
     */
    void setRippleColor(int rippleColor);
}
