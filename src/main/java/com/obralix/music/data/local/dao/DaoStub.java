/*
 * Empty final class; it declares no members, state or behaviour.
 */
package com.obralix.music.data.local.dao;

public final class DaoStub {

}
