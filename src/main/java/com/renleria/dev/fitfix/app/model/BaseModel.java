package com.renleria.dev.fitfix.app.model;

/**
 * Base model class derived from all model class
 */
public class BaseModel {
}
