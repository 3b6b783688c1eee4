/*
 * Carries a photo Uri and an optional redirect URL, with no setters after construction; equality
 * and hashing cover both fields and treat two nulls as equal.
 */
package sg.vallavio.laylio2.camera;

import android.net.Uri;

public class CameraActionPayload {
    private String redirectUrl;
    private Uri photoUri;
    /**
     * Leaves the redirect URL null, which equals and hashCode both accept.
     */
    public CameraActionPayload(Uri photoUri) {
        this(null, photoUri);
    }
    public CameraActionPayload(String redirectUrl, Uri photoUri) {
        this.redirectUrl = redirectUrl;
        this.photoUri = photoUri;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CameraActionPayload that = (CameraActionPayload) o;

        if (redirectUrl != null ? !redirectUrl.equals(that.redirectUrl) : that.redirectUrl != null)
            return false;
        return photoUri != null ? photoUri.equals(that.photoUri) : that.photoUri == null;

    }

    @Override
    public int hashCode() {
        // A null field hashes to 0, so a payload with both fields null hashes to 0.
        int result = redirectUrl != null ? redirectUrl.hashCode() : 0;
        result = 31 * result + (photoUri != null ? photoUri.hashCode() : 0);
        return result;
    }
}
