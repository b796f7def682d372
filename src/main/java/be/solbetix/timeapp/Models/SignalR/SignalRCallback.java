/*
 * Declares an empty class with no fields or methods.
 */
package be.solbetix.timeapp.Models.SignalR;

public class SignalRCallback {
}
