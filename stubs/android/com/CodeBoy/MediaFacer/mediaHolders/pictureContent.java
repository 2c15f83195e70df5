// Stand-in for MediaFacer's pictureContent: one picture's content Uri.
package com.CodeBoy.MediaFacer.mediaHolders;

public class pictureContent {

    private final String assertFileStringUri;

    public pictureContent(String assertFileStringUri) {
        this.assertFileStringUri = assertFileStringUri;
    }

    public String getAssertFileStringUri() {
        return assertFileStringUri;
    }
}
