package ca.solredor.realtor.common;

//This is 'just' used as type safety to ensure we are sending the right entity to replace the fragment with the FragmentManager
public interface IScreen {
}
