// Stand-in for the protobuf runtime's list type, which the project's code casts value lists to.
// It is a List and nothing more.
package com.google.protobuf;

import java.util.ArrayList;

public class I<E> extends ArrayList<E> {
}
