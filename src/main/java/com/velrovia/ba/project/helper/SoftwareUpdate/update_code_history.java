/*
 * Declares an empty class that has no fields or methods.
 */
package com.velrovia.ba.project.helper.SoftwareUpdate;

public class update_code_history {}
