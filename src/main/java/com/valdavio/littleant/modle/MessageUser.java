package com.valdavio.littleant.modle;

public class MessageUser {
}
