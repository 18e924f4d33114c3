// Stand-in for Firebase Auth's PhoneAuthCredential: handed over when a number is verified.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    PhoneAuthCredential() {
    }
}
