package com.velrovia.ba.project.helper.Common;

public class tools {
}
