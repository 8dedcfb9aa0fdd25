/*
 * Holds a category's display name and its icon string.
 */
package com.example.ui.screens

data class CategoryItem(val name: String, val icon: String)
