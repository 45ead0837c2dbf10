/*
 * Empty package-private marker class with no members or behavior.
 */
package com.apptimize;

class Marker2 {
}
