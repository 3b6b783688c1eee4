package sg.vallavio.laylio.common.ripplecolor;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

/**
 * Colours the ripples of the given layouts with the selected station's primary colour, each time
 * the selection or the station list changes. Layouts missing from the screen (null) are skipped.
 */
public class SelectedItemRippleLayoutColorSubscriber extends SelectedItemRippleColorTargetSubscriber {

    public SelectedItemRippleLayoutColorSubscriber(final List<MaterialRippleLayout> rippleLayouts) {
        super(new RippleColorTarget() {
            @Override
            public void setRippleColor(int rippleColor) {
                // The list is read on every colour change, so layouts added to it later are
                // coloured too.
                for (MaterialRippleLayout rippleLayout : rippleLayouts) {
                    if (rippleLayout != null) {
                        rippleLayout.setRippleColor(rippleColor);
                    }
                }
            }
        });
    }
}
