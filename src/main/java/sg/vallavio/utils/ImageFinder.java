package sg.vallavio.utils;

import java.util.ArrayList;
import java.util.List;

import sg.vallavio.config.Image;

/**
 * Picks, from the sizes an image is offered in, the one that best fits a wanted size. The shape
 * (aspect ratio) comes first, so that a square logo is not replaced by a banner; among images of
 * about the wanted shape, the one closest in size wins. For example, asking for 1x1 gives the
 * smallest square image, and asking for 750x1334 gives the portrait image nearest that size.
 */
public class ImageFinder {
    /** Aspect ratios within this distance (about 5 %) count as the same shape. */
    private static final double SAME_SHAPE = 0.05;

    private final List<Image> images;

    public ImageFinder(List<Image> images) {
        this.images = images;
    }

    /**
     * The image that best fits width x height, or null when there is none with a URL. Images
     * without a known size are only picked when no image has one.
     */
    public Image findImage(int width, int height) {
        // A null list is treated like an empty one.
        if (images == null) {
            return null;
        }
        List<Image> sized = new ArrayList<>();
        Image unsized = null;
        for (Image image : images) {
            // An image without a URL cannot be shown, so it takes no part in the choice.
            if (image == null || image.getUrlString() == null || image.getUrlString().isEmpty()) {
                continue;
            }
            if (image.getWidth() > 0 && image.getHeight() > 0) {
                sized.add(image);
            } else if (unsized == null) {
                unsized = image;
            }
        }
        if (sized.isEmpty()) {
            return unsized;
        }
        // Sizes of 0 or below count as 1, which keeps the logs below finite instead of -infinity
        // or NaN.
        double wantedWidth = Math.max(width, 1);
        double wantedHeight = Math.max(height, 1);
        // On a log scale, 2:1 and 1:2 are equally far from square (+0.693 and -0.693). For
        // 750x1334 the value is log(0.562), about -0.576.
        double wantedShape = Math.log(wantedWidth / wantedHeight);

        double bestShapeDistance = Double.MAX_VALUE;
        for (Image image : sized) {
            bestShapeDistance = Math.min(bestShapeDistance, shapeDistance(image, wantedShape));
        }
        Image best = null;
        double bestSizeDistance = Double.MAX_VALUE;
        for (Image image : sized) {
            // Every image within 0.05 of the best shape found stays in the running, not only the
            // very best one.
            if (shapeDistance(image, wantedShape) > bestShapeDistance + SAME_SHAPE) {
                continue;
            }
            // Distances are taken on a log scale, so half the size and twice the size are
            // equally far.
            double sizeDistance = Math.abs(Math.log(image.getWidth() / wantedWidth))
                    + Math.abs(Math.log(image.getHeight() / wantedHeight));
            // Strict comparison, so among equally close images the earliest in the list wins.
            if (sizeDistance < bestSizeDistance) {
                bestSizeDistance = sizeDistance;
                best = image;
            }
        }
        return best;
    }

    private static double shapeDistance(Image image, double wantedShape) {
        // Both sizes are above 0 here, because only sized images reach this point.
        return Math.abs(Math.log((double) image.getWidth() / image.getHeight()) - wantedShape);
    }
}
