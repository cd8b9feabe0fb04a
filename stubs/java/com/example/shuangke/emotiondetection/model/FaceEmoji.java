// Stands in for the emotion detection library's FaceEmoji: one detected emotion, never produced without the camera engine.
package com.example.shuangke.emotiondetection.model;

public class FaceEmoji {
}
