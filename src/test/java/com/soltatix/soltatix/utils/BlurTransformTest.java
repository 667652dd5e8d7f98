/*
 * Checks that Picasso, loading a 12 x 9 PNG from a temporary file through BlurTransform, returns a
 * bitmap of unchanged size.
 */
package com.soltatix.soltatix.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlurTransformTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void picassoAppliesTransformToLoadedPicture() throws Exception {
        File file = folder.newFile("picture.png");
        ImageIO.write(new BufferedImage(12, 9, BufferedImage.TYPE_INT_RGB), "png", file);
        Application app = RuntimeEnvironment.getApplication();
        final Picasso picasso = new Picasso.Builder(app).build();
        // RequestCreator.get loads synchronously and must not run on the main thread, so the load
        // is submitted to a separate executor.
        Callable<Bitmap> load = () -> picasso.load(file).transform(new BlurTransform(app)).get();
        Bitmap result = Executors.newSingleThreadExecutor().submit(load).get();
        // The transform keeps the picture's 12 x 9 dimensions.
        assertEquals(12, result.getWidth());
        assertEquals(9, result.getHeight());
        // Stops Picasso's worker threads once the result is checked.
        picasso.shutdown();
    }
}
