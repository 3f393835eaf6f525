/*
 * Empty marker interface that bounds the element type of FileListWapper.
 */
package com.edu.renrentong.entity;

public interface IFile {
}
