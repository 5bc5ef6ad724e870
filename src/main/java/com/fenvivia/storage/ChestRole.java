/*
 * Chest roles; GENERAL is where every missing role falls back.
 */
package com.fenvivia.storage;

public enum ChestRole {
    JUNK,
    DUMP,
    RESTOCK,
    GENERAL
}
