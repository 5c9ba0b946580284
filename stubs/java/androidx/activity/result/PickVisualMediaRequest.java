// Stand-in for androidx.activity.result.PickVisualMediaRequest: which media the photo picker offers.
package androidx.activity.result;

import androidx.activity.result.contract.ActivityResultContracts;

public class PickVisualMediaRequest {
    private ActivityResultContracts.PickVisualMedia.VisualMediaType mMediaType =
            ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;

    public ActivityResultContracts.PickVisualMedia.VisualMediaType getMediaType() {
        return mMediaType;
    }

    public static class Builder {
        private ActivityResultContracts.PickVisualMedia.VisualMediaType mMediaType =
                ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;

        public Builder setMediaType(ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType) {
            mMediaType = mediaType;
            return this;
        }

        public PickVisualMediaRequest build() {
            PickVisualMediaRequest request = new PickVisualMediaRequest();
            request.mMediaType = mMediaType;
            return request;
        }
    }
}
