/*
 * Empty final class in the app package, declaring no members.
 */
package com.evdavan.william.evdavan;

public final class ReadHistoryinmetActivity$$ExternalSyntheticBackport0 {}
