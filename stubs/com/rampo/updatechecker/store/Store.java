/* Stand-in for com.rampo.updatechecker (no registry serves it); see README. */
package com.rampo.updatechecker.store;

public enum Store {
    GOOGLE_PLAY
}
