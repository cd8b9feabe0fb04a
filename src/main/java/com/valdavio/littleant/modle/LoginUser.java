package com.valdavio.littleant.modle;

public class LoginUser extends Users {
}
