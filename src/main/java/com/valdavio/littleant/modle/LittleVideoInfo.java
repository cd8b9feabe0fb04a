package com.valdavio.littleant.modle;

public class LittleVideoInfo {
}
