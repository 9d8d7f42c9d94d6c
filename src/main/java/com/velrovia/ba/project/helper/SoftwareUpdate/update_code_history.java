package com.velrovia.ba.project.helper.SoftwareUpdate;

/**
 * Empty class with no members, state or behaviour.
 */
public class update_code_history {}
