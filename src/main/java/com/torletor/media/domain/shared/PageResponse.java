/*
 * Immutable page holder built only through of. It stores the caller's list as given and derives
 * the page count from the total and the page size.
 */
package com.torletor.media.domain.shared;

import java.util.List;

/**
 * One page of results with its position in the whole list.
 */
public class PageResponse<T> {

    /**
     * Holds the given list reference rather than a copy, so later changes to that list show
     * through getContent.
     */
    private final List<T> content;
    private final int totalElements;
    private final int page;
    private final int size;

    private PageResponse(List<T> content, int totalElements, int page, int size) {
        this.content = content;
        this.totalElements = totalElements;
        this.page = page;
        this.size = size;
    }

    public static <T> PageResponse<T> of(List<T> content, int totalElements, int page, int size) {
        return new PageResponse<>(content, totalElements, page, size);
    }

    public List<T> getContent() {
        return content;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }

    public int getTotalPages() {
        // Ceiling division: 25 elements at size 10 give (25 + 9) / 10 = 3 pages. A size of 0 or
        // less gives 0 instead of dividing by zero.
        return size > 0 ? (totalElements + size - 1) / size : 0;
    }
}
