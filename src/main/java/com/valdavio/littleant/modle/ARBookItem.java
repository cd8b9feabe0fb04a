package com.valdavio.littleant.modle;

public class ARBookItem {
}
