// Stand-in for Google Play services' vision API, which the registry doesn't serve: it hands the
// work to Tesseract (the tesseract program and its English data must be installed).
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Recognises the text of a frame's bitmap with `tesseract IMAGE stdout`: each paragraph of its
 * output (paragraphs are split at blank lines) becomes one TextBlock, keyed 0 to n-1.
 */
public class TextRecognizer {
    private final File tempFolder;
    private boolean released;

    private TextRecognizer(Context context) {
        tempFolder = context.getCacheDir();
    }

    /**
     * True when the tesseract program can be run.
     */
    public boolean isOperational() {
        try {
            return run("tesseract", "--version").exitCode == 0;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The text blocks of the frame's bitmap; an empty array when it holds no text.
     */
    public SparseArray<TextBlock> detect(Frame frame) {
        if (released) {
            throw new IllegalStateException("The text recognizer has been released.");
        }
        File image = null;
        try {
            image = File.createTempFile("frame", ".png", tempFolder);
            try (OutputStream out = new FileOutputStream(image)) {
                frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Result result = run("tesseract", image.getPath(), "stdout");
            if (result.exitCode != 0) {
                throw new IllegalStateException("tesseract exited with " + result.exitCode);
            }
            SparseArray<TextBlock> blocks = new SparseArray<>();
            for (String paragraph : result.output.split("\\n\\s*\\n")) {
                String text = paragraph.trim();
                if (!text.isEmpty()) {
                    blocks.put(blocks.size(), new TextBlock(text));
                }
            }
            return blocks;
        } catch (IOException e) {
            throw new IllegalStateException("Text recognition failed", e);
        } finally {
            if (image != null) {
                image.delete();
            }
        }
    }

    public void release() {
        released = true;
    }

    private static Result run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (InputStream in = process.getInputStream()) {
            String output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Result(process.waitFor(), output);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static class Result {
        final int exitCode;
        final String output;

        Result(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public TextRecognizer build() {
            return new TextRecognizer(context);
        }
    }
}
