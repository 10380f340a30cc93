package ru.phone;

/**
 * Stand-in for the phone address-book library that the app loads its contact operations from;
 * the library is not to be had, and nothing calls an operation of it.
 */
public interface IPhoneContactOperations {
}
